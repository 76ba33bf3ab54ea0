/*
 * Runs RasterLayerManager against a local StandInServer, whose TileService answers every tile
 * request, and checks the frame state it builds for a forecast layer, for a layer the server has
 * no data for, and for a composite layer. start() registers a handler that logs each request's
 * path and query into requests before passing it to TileService, so tests can assert on the URLs
 * the engine asked for. The engine and the RadarController share one LayerManager from the weather
 * profile, so a layer set on radar reaches the engine. The engine loads asynchronously, so each
 * test waits with AppConfigs.await before asserting.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.belronor.android.framework.map.ProfileConfigs;
import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.radar.LayerDataSource;
import com.belronor.android.framework.map.radar.LayerPlaybackMode;
import com.belronor.android.framework.map.radar.MapLayer;
import com.belronor.android.framework.map.radar.RadarConfigBuilderImpl;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.radar.TimeDirection;
import com.belronor.android.framework.map.util.LayerManager;
import com.sydania.news.AppConfigs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StandInServer;
import stubs.server.TileService;

/** The raster engine's frames for forecasts, composite and unknown layers, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RasterLayerManagerTest {
    /**
     * Base time that the server's frame time codes are counted from: the forecast's first frame is
     * T0 + 3600000 ms, and the composite's newest frames are T0 + 600000 and T0 + 900000.
     */
    private static final long T0 = 1700000000000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized so that entries the server handler adds can be read safely by the test's
     * contains check.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private StandInServer server;
    private RadarController radar;
    private RasterLayerManager engine;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        TileService tiles = new TileService();
        server.register(TileService.HOST, exchange -> {
            // Stored as "path query", which gives entries like "/swarmweb/comptile/5/6/12.png
            // {LAYERS=..., TIMES=...}". The entry is added before delegating, so a request is
            // logged even if TileService fails on it.
            requests.add(exchange.path + " " + exchange.query);
            tiles.handle(exchange);
        });
        // Accessor 1 of the weather profile; radar and engine are built from this same object, so
        // radar.setLayer in the composite test changes what the engine loads.
        LayerManager settings = ProfileConfigs.load("weather_sdk_map_config.xml").getAccessor(1);
        radar = settings.getSetting(RadarController.class);
        engine = new RasterLayerManager(context, settings);
    }

    @After
    public void stop() {
        // Stops the server after each test so that the next start() begins with a fresh one.
        server.stop();
    }

    /** Denver's tile at zoom 5. */
    private static RasterTile denverTile() {
        // Fixed tile x 6, y 12 at zoom 5; at 8192 world pixels Denver's (39.74, -104.99) falls at
        // about (1706.9, 3108.9), which is this tile at pixel (170, 36). isInitialized is true so
        // the tile counts as ready, and release has nothing to free.
        return new RasterTile() {
            public int getZoom() { return 5; }
            public int getX() { return 6; }
            public int getY() { return 12; }
            public boolean isInitialized() { return true; }
            public void release() { }
        };
    }

    @Test
    public void forecastFramesStartAtTheFirstAndALayerTheServerLacksHasNoFrames() throws Exception {
        // Counts listener callbacks; waiting for 3 at the end lets the switch to the unknown layer
        // finish before anything is asserted.
        AtomicInteger layerChanges = new AtomicInteger();
        engine.addListener(layerChanges::incrementAndGet);
        AppConfigs.await(() -> engine.getFrameState() != null);
        // A TILES-provider layer whose "Layer" parameter is "hail", which the server has no frames
        // for.
        MapLayer unknown = new MapLayer();
        LayerDataSource source = new LayerDataSource();
        source.setProvider(ITilesDataProvider.TILES);
        source.setParameters(Collections.singletonMap("Layer", "hail"));
        unknown.setDataSource(source);

        // Radar layer with FUTURE data shown STATIC, which gives the forecast frames.
        engine.onRasterLayerSettingsChanged(new RadarConfigBuilderImpl().setLayer(radar.getLayerMap().get("Radar"))
                .setDataSource(TimeDirection.FUTURE).setDisplayMode(LayerPlaybackMode.STATIC).build());
        AppConfigs.await(() -> engine.getFrameState().getFrameCount() == 3);
        // Keeps the forecast's state object; the assertions show it still reads index 0 after the
        // engine has moved on to another layer.
        RasterLayerFrameState forecast = engine.getFrameState();
        engine.onRasterLayerSettingsChanged(new RadarConfigBuilderImpl().setLayer(unknown)
                .setDataSource(TimeDirection.PAST).setDisplayMode(LayerPlaybackMode.STATIC).build());
        AppConfigs.await(() -> layerChanges.get() == 3);

        // A static forecast sits on its first frame (index 0, time T0 + 3600000), whereas
        // RasterLayerTest's static past radar sits on its newest (index 3).
        assertEquals(0, forecast.getCurrentIndex());
        assertEquals(T0 + 3600000, forecast.getTimeCode());
        // A layer with no frames leaves no frame state, and any tile then loads as null.
        assertNull(engine.getFrameState());
        assertNull(engine.loadTileImage(denverTile(), () -> false));
    }

    @Test
    public void aCompositeLayerIsOneCompositeTileOfItsLayersNewestFramesWithTheirTransparency() throws Exception {
        radar.setLayer(radar.getLayerMap().get("RadarSatellite"));
        engine.addListener(() -> { });
        AppConfigs.await(() -> engine.getFrameState() != null);

        // Loading a single tile of the composite layer is what issues the comptile request checked
        // below.
        TileImage image = engine.loadTileImage(denverTile(), () -> false);

        // Satellite has two frames and radar four: the newest two of each line up.
        assertEquals(2, engine.getFrameState().getFrameCount());
        // One request carries both layer names and the time of each layer's chosen frame,
        // satellite first, joined by commas.
        assertTrue(requests.contains("/swarmweb/comptile/5/6/12.png {LAYERS=satellite,radar, TIMES="
                + (T0 + 600000) + "," + (T0 + 900000) + "}"));
        // No cloud over Denver; the newest radar frame's 33 dBZ is yellow (0xc0e8e030), at 80 %.
        Bitmap bitmap = image.getBitmap();
        // Denver's pixel in tile (6, 12), as worked out for denverTile.
        int pixel = bitmap.getPixel(170, 36);
        // The layer keeps 80 % of the colour's alpha: 0xc0 = 192, and 192 * 204 / 255 = 153,
        // allowing ±2.
        assertEquals(0xc0 * 204 / 255, pixel >>> 24, 2);
        // The colour is compared as one packed 24-bit number, so the tolerance 0x030303 applies to
        // that whole value rather than to each channel.
        assertEquals(0xe8e030, pixel & 0xffffff, 0x030303);
    }
}
