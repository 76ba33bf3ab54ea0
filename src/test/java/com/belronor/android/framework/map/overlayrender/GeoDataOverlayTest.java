/*
 * Loads the weather profile's geodata through GeoDataManager from the GeoDataService that
 * ServerRule serves, shows it in a GeoDataOverlay on a HostDouble, and checks it three ways: the
 * counts of fronts and pressure centers received, the pixels drawn along the warm front in a tile,
 * and what map taps find. showOverlay drives onCreate, onStart and onResume, waits for both the
 * "WeatherFronts" and "StormCells" collections, drains the main looper, and then shows a camera so
 * the overlay has a viewport before tiles are asked for. stop() runs the teardown in reverse
 * order. pixelOf and pointAt are inverse Web-Mercator conversions at ZOOM; they place samples on
 * the tile and build the tap regions.
 */
package com.belronor.android.framework.map.overlayrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.belronor.android.framework.map.ProfileConfigs;
import com.belronor.android.framework.map.overlay.geodata.GeoDataListener;
import com.belronor.android.framework.map.overlay.geodata.GeoDataManager;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenter;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenterType;
import com.belronor.android.framework.map.overlay.geodata.model.WeatherFront;
import com.belronor.android.framework.map.overlay.geodata.model.WeatherFrontType;
import com.belronor.android.framework.map.util.LayerManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.sydania.news.AppConfigs;
import com.sydania.news.ServerRule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.GeoDataService;

/** Weather fronts and pressure centers of the weather profile, from the stand-in geodata service to a tile and a tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeoDataOverlayTest {
    /**
     * World width at zoom 5 is 256 * 2^5 = 8192 pixels.
     */
    private static final int ZOOM = 5;
    /** 22.5 degrees over 512 pixels: the map shows zoom 5 at 256 pixels a tile. */
    private static final LatLngBounds REGION = new LatLngBounds(new LatLng(30, -112.5), new LatLng(45, -90));
    /** The warm front's first leg, as stored by the stand-in. */
    private static final LatLng WARM_START = new LatLng(44.0, -101.0);
    /**
     * Second point of the leg. Both points fall in tile (7, 11): WARM_START maps to about (1797.7,
     * 2978.8) world pixels and WARM_END to about (1911.5, 3010.1).
     */
    private static final LatLng WARM_END = new LatLng(43.0, -96.0);

    private final Context context = RuntimeEnvironment.getApplication();
    private final HostDouble host = new HostDouble();
    /**
     * Latest collection per overlay identifier. It is concurrent because listener callbacks write
     * to it while await polls it.
     */
    private final Map<String, GeoDataCollection> received = new ConcurrentHashMap<>();
    /**
     * Starts a server with GeoDataService registered around each test.
     */
    @Rule
    public final ServerRule standIn = new ServerRule(GeoDataService::register);
    private GeoDataOverlay overlay;

    @After
    public void stop() {
        // Reverses showOverlay's lifecycle calls, and relies on showOverlay having set overlay.
        overlay.onPause();
        overlay.onStop();
        overlay.onDestroy();
    }

    /** World pixel of a point at the zoom, 256 pixels a tile. */
    private static double[] pixelOf(LatLng point) {
        double world = 256 * Math.pow(2, ZOOM);
        double sin = Math.sin(Math.toRadians(point.latitude));
        // x is linear in longitude. y is 0 at the top of the Mercator world and world / 2 at the
        // equator, and grows southward: at 44° latitude, ln(1.69466 / 0.30534) = 1.7138, and (0.5
        // - 1.7138 / 4π) * 8192 ≈ 2978.8.
        return new double[] {(point.longitude + 180) / 360 * world, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world};
    }

    private static LatLng pointAt(double x, double y) {
        double world = 256 * Math.pow(2, ZOOM);
        // Inverts pixelOf: latitude = atan(sinh(π - 2πy / world)), longitude = x / world * 360 -
        // 180.
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / world))), x / world * 360 - 180);
    }

    /** The tap's region: the pixels around the point. */
    private static LatLngBounds around(LatLng point, double pixels) {
        double[] p = pixelOf(point);
        // Because y grows southward, p[1] + pixels gives the south-west corner and p[1] - pixels
        // the north-east one, which makes a square 2 * pixels wide.
        return new LatLngBounds(pointAt(p[0] - pixels, p[1] + pixels), pointAt(p[0] + pixels, p[1] - pixels));
    }

    private static long count(GeoDataCollection collection, Class<?> kind) {
        // Flattens the collection into overlay items and counts the geo objects that are instances
        // of kind.
        return collection.toItemsCollection().getItems().stream().map(GeoOverlayItem::getGeoObject).filter(kind::isInstance).count();
    }

    /** Fetches the profile's switched-on overlays through an overlay shown by the host, with a second listener recording them. */
    private LayerManager showOverlay() throws InterruptedException {
        LayerManager settings = ProfileConfigs.load("weather_sdk_map_config.xml").getAccessor(1);
        GeoDataManager manager = new GeoDataManager(settings);
        overlay = new GeoDataOverlay(context, settings, manager);
        overlay.onCreate(host);
        overlay.onStart();
        overlay.onResume();
        // Added after onResume. It records updates and removals by identifier; removeGeoOverlay is
        // ignored.
        manager.addGeoDataListener(new GeoDataListener() {
            @Override
            public void onGeoOverlayUpdated(GeoDataType dataType, String overlayIdentifier, GeoDataCollection collection) {
                received.put(overlayIdentifier, collection);
            }

            @Override
            public void onGeoOverlayRemoved(GeoDataType dataType, String overlayIdentifier) {
                received.remove(overlayIdentifier);
            }

            @Override
            public void removeGeoOverlay(GeoDataType dataType, String overlayIdentifier) {
            }
        });
        // Both collections must arrive, even though only WeatherFronts is asserted on.
        AppConfigs.await(() -> received.containsKey("WeatherFronts") && received.containsKey("StormCells"));
        // Runs whatever has been posted to the main looper so the overlay has handled the data
        // before the camera arrives, and again after the camera.
        shadowOf(Looper.getMainLooper()).idle();
        // 22.5° of longitude over 512 pixels is 8192 pixels for 360°, which is zoom 5 at 256
        // pixels a tile; the view is 400 pixels high.
        host.showCamera(REGION, 512, 400, ZOOM);
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void frontsAndPressureCentersFromTheServiceAreDrawnIntoTilesAndFoundByATap() throws Exception {
        showOverlay();
        GeoDataCollection fronts = received.get("WeatherFronts");
        // Six fronts hold at any hour (a cold front has a morning and an evening place), and three pressure centers.
        assertEquals(6, count(fronts, WeatherFront.class));
        assertEquals(3, count(fronts, PressureCenter.class));
        // Stays null if no LOW center arrives; if there are several, the last one wins.
        PressureCenter low = null;
        for (GeoOverlayItem item : fronts.toItemsCollection().getItems()) {
            if (item.getGeoObject() instanceof PressureCenter && item.getGeoObject().asPressureCenter().getType() == PressureCenterType.LOW) {
                low = item.getGeoObject().asPressureCenter();
            }
        }
        assertEquals(994, low.getPressure());
        assertNotNull(low.getDate());

        // The warm front runs through tile (7, 11), drawn on 380 pixels: red along its line.
        Tile tile = host.mapDouble.tileOverlays.get(0).getTileProvider().getTile(7, 11, ZOOM);
        Bitmap image = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        // The tile is drawn 380 pixels wide rather than 256, so tile pixels are scaled by k = 380
        // / 256 ≈ 1.484.
        assertEquals(380, image.getWidth());
        double[] start = pixelOf(WARM_START);
        double[] end = pixelOf(WARM_END);
        double k = 380 / 256.0;
        // Seven samples, f = 0.3 to 0.9; the floating step stops before 1.0 because of the 0.95
        // bound.
        for (double f = 0.3; f < 0.95; f += 0.1) {
            // Interpolates in world pixels, subtracts the tile's origin (7 * 256, 11 * 256) and
            // scales. At f = 0.6: x ≈ (1866.0 - 1792) * 1.484 ≈ 110 and y ≈ (2997.6 - 2816) *
            // 1.484 ≈ 270.
            int x = (int) Math.round(((start[0] + (end[0] - start[0]) * f) - 7 * 256) * k);
            int y = (int) Math.round(((start[1] + (end[1] - start[1]) * f) - 11 * 256) * k);
            // Reads one row above the computed point.
            int pixel = image.getPixel(x, y - 1);
            // Red means mostly opaque, with high red and low green and blue; the message gives f
            // and the pixel in hex.
            assertTrue("at " + f + ": " + Integer.toHexString(pixel), Color.alpha(pixel) > 100 && Color.red(pixel) > 200
                    && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
        }

        // A tap on the line finds the warm front, one on the low's letter the low with its callout text.
        LatLng onLine = pointAt(start[0] + (end[0] - start[0]) * 0.6, start[1] + (end[1] - start[1]) * 0.6);
        // A tap at 60 % along the leg, with an 8-pixel square around it; true means something was
        // found, and the host's shownItems holds the result.
        assertTrue(overlay.onMapClick(onLine, around(onLine, 4)));
        assertEquals(WeatherFrontType.WARM, host.shownItems.get(0).getGeoObject().asWeatherFront().getType());
        // The low's own position; exactly one item being shown proves showItemsInfo replaced the
        // front found by the earlier tap.
        assertTrue(overlay.onMapClick(low.getPosition(), around(low.getPosition(), 4)));
        assertEquals(1, host.shownItems.size());
        assertTrue(host.shownItems.get(0).isPressureItem());
        // Away from every front, nothing is found.
        LatLng empty = new LatLng(31, -111);
        // A point near the region's south-west corner.
        assertFalse(overlay.onMapClick(empty, around(empty, 4)));
    }
}
