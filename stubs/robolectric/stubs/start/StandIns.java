/*
 * The stand-ins of every server the app calls, on one loopback server, as the start command and the
 * start-up tests run the app against them (each service is described in its own file), on a device
 * without Google Play services.
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubs.server.AdAssetService;
import stubs.server.ConfigService;
import stubs.server.GeoDataService;
import stubs.server.PlatformService;
import stubs.server.RadarStatusService;
import stubs.server.RevContentService;
import stubs.server.SearchService;
import stubs.server.SiteConfigService;
import stubs.server.StandInServer;
import stubs.server.StoryFeedService;
import stubs.server.TaboolaService;
import stubs.server.TileService;
import stubs.server.TrafficService;
import stubs.server.VideoService;
import stubs.server.WeatherService;

public final class StandIns {

    private StandIns() {
    }

    public static StandInServer start() throws IOException {
        // the device has no Google Play services, whose advertising ID service the Facebook SDK binds
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        StandInServer server = StandInServer.start();
        ConfigService.register(server);
        StoryFeedService.register(server);
        WeatherService.register(server);
        TileService.register(server);
        GeoDataService.register(server);
        RadarStatusService.register(server);
        TrafficService.register(server);
        server.register("demo.images.newsplatform.example", new SiteConfigService())
                .register(PlatformService.HOST, new PlatformService())
                .register("search.news.example", new SearchService())
                .register("video.example", new VideoService())
                .register("adassets.example", new AdAssetService())
                .register("img.news.example", new AdAssetService("images"))
                .register(TaboolaService.HOST, new TaboolaService())
                .register(RevContentService.HOST, new RevContentService());
        return server;
    }
}
