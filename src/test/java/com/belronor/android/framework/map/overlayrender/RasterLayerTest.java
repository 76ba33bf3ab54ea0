/*
 * Drives a TiledRasterOverlay backed by RasterLayerManager through a HostDouble against the
 * TileService that ServerRule serves. In both tests the lifecycle runs onCreate, onStart and
 * onResume, then waits for a frame state, and only then shows a camera. The static test fetches
 * Denver's tile through the TileProvider the overlay registered on the map double and checks its
 * pixel. The looping test switches the shared RadarController to LOOPING, records each frame index
 * reported to a tiles listener until the host is told a loop ended, and then inspects the first
 * ground overlay's image.
 */
package com.belronor.android.framework.map.overlayrender;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belronor.android.framework.map.ProfileConfigs;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerFrameState;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerManager;
import com.belronor.android.framework.map.radar.LayerPlaybackMode;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.util.LayerManager;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.sydania.news.AppConfigs;
import com.sydania.news.ServerRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.TileService;

/** The radar layer of the weather profile drawn from the stand-in tile server, static and looping. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RasterLayerTest {
    private static final LatLng DENVER = new LatLng(39.74, -104.99);
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final ServerRule standIn = new ServerRule(TileService::register);

    /** Pixel of a point in its Web-Mercator tile at the zoom: {tileX, tileY, px, py}. */
    private static int[] pixelOf(LatLng point, int zoom) {
        double world = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(point.latitude));
        double x = (point.longitude + 180) / 360 * world;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        // The casts apply before %, so the last two values are the pixel within the tile; Denver
        // at zoom 5 gives {6, 12, 170, 36}.
        return new int[] {(int) (x / 256), (int) (y / 256), (int) x % 256, (int) y % 256};
    }

    @Test
    public void aStaticLayerServesTilesOfTheNewestFrameWithTheLayersTransparency() throws Exception {
        LayerManager settings = ProfileConfigs.load("weather_sdk_map_config.xml").getAccessor(1);
        RasterLayerManager engine = new RasterLayerManager(context, settings);
        HostDouble host = new HostDouble();
        // Engine and overlay share settings, so later radar changes reach both.
        TiledRasterOverlay overlay = new TiledRasterOverlay(context, engine, settings);

        overlay.onCreate(host);
        overlay.onStart();
        overlay.onResume();
        AppConfigs.await(() -> engine.getFrameState() != null);
        // 22.5 degrees over 512 pixels: the map shows zoom 5 at 256 pixels a tile.
        host.showCamera(new LatLngBounds(new LatLng(30, -112.5), new LatLng(45, -90)), 512, 400, 5);
        TileProvider tiles = host.mapDouble.tileOverlays.get(0).getTileProvider();
        int[] denver = pixelOf(DENVER, 5);
        // Called directly, as the map would ask for a tile.
        Tile tile = tiles.getTile(denver[0], denver[1], 5);
        // The overlay is torn down before asserting; the engine's frame state is still read
        // afterward.
        overlay.onPause();
        overlay.onStop();
        overlay.onDestroy();

        // The static past radar layer sits on its newest frame, index 3 of four.
        assertEquals(3, engine.getFrameState().getCurrentIndex());
        // Here a tile comes back 256 pixels wide, unlike the 380 pixels of the geodata overlay's
        // tiles.
        assertEquals(256, tile.width);
        Bitmap image = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        // Newest frame: 33 dBZ over Denver, yellow (0xc0e8e030) at 80 % of its opacity.
        int pixel = image.getPixel(denver[2], denver[3]);
        // 0xc0 at 80 %: 192 * 204 / 255 = 153, allowing ±2.
        assertEquals(0xc0 * 204 / 255, pixel >>> 24, 2);
        assertEquals(0xe8e030, pixel & 0xffffff, 0x030303);
    }

    @Test
    public void aLoopingLayerStepsThroughItsFramesDrawnIntoOneImageAndTellsTheHostWhenTheLoopEnds()
            throws Exception {
        LayerManager settings = ProfileConfigs.load("weather_sdk_map_config.xml").getAccessor(1);
        RasterLayerManager engine = new RasterLayerManager(context, settings);
        HostDouble host = new HostDouble();
        TiledRasterOverlay overlay = new TiledRasterOverlay(context, engine, settings);
        List<Integer> shown = new ArrayList<>();

        overlay.onCreate(host);
        overlay.onStart();
        overlay.onResume();
        AppConfigs.await(() -> engine.getFrameState() != null);
        // Registered before looping starts, so the first frame shown is recorded.
        engine.addTilesListener((RasterLayerFrameState state) -> shown.add(state.getCurrentIndex()));
        // Changed through the controller the engine shares, with no call on the engine itself.
        settings.getSetting(RadarController.class).setDisplayMode(LayerPlaybackMode.LOOPING);
        LatLngBounds region = new LatLngBounds(new LatLng(30, -112.5), new LatLng(45, -90));
        host.showCamera(region, 512, 400, 5);

        // Waits for the host's first end-of-loop notification.
        AppConfigs.await(() -> host.loopsDone.get() == 1);
        overlay.onPause();
        overlay.onStop();
        overlay.onDestroy();
        // The loop starts at the first frame, steps through all four, and has wrapped back to 0 by
        // the fifth report.
        assertEquals(Arrays.asList(0, 1, 2, 3, 0), shown.subList(0, 5));
        GroundOverlayOptions first;
        synchronized (host.mapDouble.groundOverlays) {
            first = host.mapDouble.groundOverlays.get(0);
        }
        // The ground overlay covers exactly the region of the camera.
        assertEquals(region, first.getBounds());
        // Gets the Bitmap wrapped inside the options' BitmapDescriptor.
        Bitmap image = (Bitmap) ObjectWrapper.unwrap(first.getImage().zzb());
        // One image as wide as the 512-pixel view, rather than separate tiles.
        assertEquals(512, image.getWidth());
        // The first frame has 47 dBZ over Denver, orange (0xd8f08020) at 80 % of its opacity,
        // drawn where Denver lies in the image.
        int[] denver = pixelOf(DENVER, 5);
        int[] corner = pixelOf(new LatLng(45, -112.5), 5);
        // The image's origin is the region's north-west corner, which is in tile (6, 11) at pixel
        // (0, 130). Denver at {6, 12, 170, 36} therefore lands at (0 * 256 + 170 - 0, 1 * 256 + 36
        // - 130) = (170, 162).
        int pixel = image.getPixel((denver[0] - corner[0]) * 256 + denver[2] - corner[2],
                (denver[1] - corner[1]) * 256 + denver[3] - corner[3]);
        // 0xd8 at 80 %: 216 * 204 / 255 = 172, allowing ±2.
        assertEquals(0xd8 * 204 / 255, pixel >>> 24, 2);
        assertEquals(0xf08020, pixel & 0xffffff, 0x030303);
    }
}
