/*
 * The stand-ins of every server the app calls, on one loopback server, as the start command and the
 * start-up tests run the app against them (each service is described in its own file).
 */
package stubs.start;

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
