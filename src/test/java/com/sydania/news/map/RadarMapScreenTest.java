/*
 * Opens RadarMapActivity for Denver with the map framework's weather profile shadowed and native
 * graphics, while tiles, radar status and geodata are served through the ServerRule. Helpers
 * shared with MapScreensTest find views by type and toggle options in the layers dialog. Others
 * tap a map point by projecting it to screen pixels, or wait for callouts and site markers. Tests
 * read the rendered map from MapRenderer.lastMap and check tiles, markers, circles, callouts, the
 * legend and the loop timestamp.
 */
package com.sydania.news.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.belronor.android.framework.map.LayerLoopMode;
import com.belronor.android.framework.map.ShadowWeatherProfile;
import com.belronor.android.framework.map.WSIMapView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.sydania.news.AppConfigs;
import com.sydania.news.R;
import com.sydania.news.ServerRule;
import com.sydania.news.activity.RadarMapActivity;
import com.sydania.news.appconfig.TestAppConfig;

import app.calrelin.res.CalreLinIds;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.maps.MapRenderer;
import stubs.maps.Shapes;
import stubs.maps.StandInMap;
import stubs.server.GeoDataService;
import stubs.server.RadarStatusService;
import stubs.server.TileService;

/** The full-screen radar map with the app's map framework over the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWeatherProfile.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarMapScreenTest {
    /**
     * One JSON config shared with MapScreensTest. It holds a radar weather block defaulting to the
     * Radar layer with the Fronts overlay, a hybrid traffic map with the incidents overlay, one
     * current-conditions provider, and two locations, Denver then Pierre, with Pierre as the
     * default. MapScreensTest strips the radarDataProvider entry with an exact string replace, so
     * that text must stay exactly as written.
     */
    static final String CONFIG = "{\"customer\":{\"appId\":\"news\"},"
            + "\"weather\":{\"weatherBlocks\":[{\"name\":\"radar\",\"mapConfig\":{\"defaultLayer\":\"Radar\","
            + "\"defaultOverlays\":[\"Fronts\"]}}]},"
            + "\"trafficMap\":{\"mapConfig\":{\"type\":1,\"defaultLayer\":\"Traffic\",\"mapType\":\"Hybrid\",\"defaultOverlays\":[\"Traffic Incidents\"]}},"
            + "\"currentConditionsProviders\":[{\"name\":\"wsi\",\"sdkKey\":\"news-key\",\"advertiserId\":\"news\",\"radarDataProvider\":\"radar\"}],"
            + "\"currentConditionsLocations\":[{\"name\":\"Denver\",\"centerPoint\":{\"latitude\":39.74,\"longitude\":-104.99},\"radius\":300000},"
            + "{\"name\":\"Pierre\",\"centerPoint\":{\"latitude\":44.37,\"longitude\":-100.35},\"radius\":300000}],"
            + "\"defaultLocation\":{\"name\":\"Pierre\",\"centerPoint\":{\"latitude\":44.37,\"longitude\":-100.35},\"radius\":300000}}";
    private static final LatLng DENVER = new LatLng(39.74, -104.99);
    private static final LatLng PLAINS_LOW = new LatLng(44.5, -101.5);
    /** Storm cell K101 of the geodata stand-in. */
    private static final LatLng STORM_CELL = new LatLng(39.9, -104.6);
    @Rule
    public final ServerRule standIn = new ServerRule(server -> {
        TileService.register(server);
        RadarStatusService.register(server);
        GeoDataService.register(server);
    });

    @Before
    public void start() throws Exception {
        // Loaded before each test, so AppConfigManager already holds this config when the activity
        // starts.
        TestAppConfig.load(CONFIG);
    }

    /**
     * Depth-first and pre-order: the view itself is checked first, then each child's subtree in
     * index order. The first match wins, and null means there is none in the tree.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the map where the point is shown. */
    private static void tap(StandInMap map, WSIMapView mapView, LatLng point) {
        // Converts the point to screen pixels with the map's current projection, so the camera
        // must already show that point.
        Point p = mapView.getGoogleMap().getProjection().toScreenLocation(point);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same spot, 50 ms apart, with no move events in between.
        map.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.getView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** Picks (or, for a chosen overlay, drops) the options with the titles in the map's settings and closes them. */
    static void choose(Activity screen, String... titles) {
        // Opens the layers dialog; the shadow then returns the dialog just shown.
        screen.findViewById(R.id.frn_button_layers).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ListView options = settings.findViewById(android.R.id.list);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Titles must match exactly, and every listed option with a matching title is clicked,
            // which picks a layer or toggles an overlay.
            if (Arrays.asList(titles).contains(((MapProvider.MapOption) options.getAdapter().getItem(i)).getTitle())) {
                options.performItemClick(null, i, i);
            }
        }
        settings.dismiss();
    }

    /** Shows the point at the zoom and taps it until a callout opens: its title. */
    private static String calloutTitleAt(StandInMap map, WSIMapView mapView, LatLng point, float zoom) {
        mapView.getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
        // The tap is repeated on each poll until a callout view appears in the map view's tree.
        AppConfigs.await(() -> {
            if (find(mapView, com.belronor.android.framework.map.CalloutView.class) == null) {
                tap(map, mapView, point);
                return false;
            }
            return true;
        });
        View callout = find(mapView, com.belronor.android.framework.map.CalloutView.class);
        // The callout title's id comes from the map framework's resources, not the app's.
        return ((TextView) callout.findViewById(CalreLinIds.geo_callout_title)).getText().toString();
    }

    /** The marker of the radar site with the title, once the sites' markers are on the map. */
    private static Shapes.MarkerShape siteMarker(StandInMap map, String title) {
        // Waits for exactly three markers before searching by title; the AssertionError names a
        // title that is not among them.
        AppConfigs.await(() -> map.shapes(Shapes.MarkerShape.class).size() == 3);
        for (Shapes.MarkerShape marker : map.shapes(Shapes.MarkerShape.class)) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no site " + title);
    }

    private static String layerOf(WSIMapView mapView) {
        return mapView.getWSIMap().getCurrentLayerInfo().getName();
    }

    @Test
    public void radarMapShowsTheLayersTilesTheRadarSitesAndTheCalloutOfATappedFrontAndTheSettingsChangeTheLayer() {
        Activity screen = Robolectric.buildActivity(RadarMapActivity.class,
                RadarMapActivity.newIntent(RuntimeEnvironment.getApplication(), "Denver")).setup().get();
        WSIMapView mapView = find(screen.getWindow().getDecorView(), WSIMapView.class);
        assertNotNull(mapView);
        AppConfigs.await(mapView::isMapReady);
        StandInMap map = MapRenderer.lastMap();

        // The radar layer's tile over Denver, at the zoom that shows the location's radius (once the
        // camera has settled there).
        Tile[] tile = new Tile[1];
        double[] point = new double[2];
        // Same Mercator maths as MapScreensTest.colourAt. It is redone on every poll because the
        // zoom is only final once the camera has settled.
        AppConfigs.await(() -> {
            int zoom = (int) map.getCameraPosition().zoom;
            double world = 256 * Math.pow(2, zoom);
            double sin = Math.sin(Math.toRadians(DENVER.latitude));
            point[0] = (DENVER.longitude + 180) / 360 * world;
            point[1] = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
            // The raster layers lie lowest, at z-index 1.
            for (Shapes.TileOverlayShape overlay : map.shapes(Shapes.TileOverlayShape.class)) {
                if (overlay.getZIndex() == 1f) {
                    // If more than one overlay sits at z-index 1, the last one's result is what is
                    // kept.
                    tile[0] = overlay.getTile((int) (point[0] / 256), (int) (point[1] / 256), zoom);
                }
            }
            return tile[0] != null;
        });
        double x = point[0];
        double y = point[1];
        assertEquals("Radar", layerOf(mapView));
        View legend = screen.findViewById(R.id.frn_image_legend);
        assertEquals(View.VISIBLE, legend.getVisibility());
        Bitmap image = BitmapFactory.decodeByteArray(tile[0].data, 0, tile[0].data.length);
        // Newest frame: 33 dBZ over Denver, yellow (0xc0e8e030) at 80 % of its opacity.
        int pixel = image.getPixel((int) x % 256, (int) y % 256);
        // 0xc0 is 192, and 204/255 is 80 %, so the expected alpha is 192·204/255 = 153 in integer
        // division, with 2 allowed either way.
        assertEquals(0xc0 * 204 / 255, pixel >>> 24, 2);
        // Only the RGB part of the pixel is compared with the yellow.
        assertEquals(0xe8e030, pixel & 0xffffff, 0x030303);

        // The settings: the local radar layer instead.
        choose(screen, "Local Radar");
        // The layer switch is asynchronous, so the name is awaited.
        AppConfigs.await(() -> "Local Radar".equals(layerOf(mapView)));
        // A layer without a legend hides it.
        assertEquals(View.GONE, legend.getVisibility());

        // Its radar sites, from the status stand-in: those whose layer the map has.
        Shapes.MarkerShape site = siteMarker(map, "Local Radar");
        // The site's position comes from the radar status response.
        assertEquals(39.7866, site.getPosition().latitude, 1e-6);
        // The snippet itself is the failure message, which shows the whole text if the prefix is
        // wrong.
        assertTrue(site.getSnippet(), site.getSnippet().startsWith("Range 230 km"));

        // Over the plains low: a tap opens its callout.
        assertEquals("Pressure center", calloutTitleAt(map, mapView, PLAINS_LOW, 7));
    }

    @Test
    public void aTapOnAnotherRadarSiteShowsItsLayerAndOpensItsCallout() {
        Activity screen = Robolectric.buildActivity(RadarMapActivity.class,
                RadarMapActivity.newIntent(RuntimeEnvironment.getApplication(), "Denver")).setup().get();
        WSIMapView mapView = find(screen.getWindow().getDecorView(), WSIMapView.class);
        AppConfigs.await(mapView::isMapReady);
        StandInMap map = MapRenderer.lastMap();
        choose(screen, "Local Radar");
        // Choosing Local Radar first puts the sites' markers on the map.
        Shapes.MarkerShape pueblo = siteMarker(map, "Pueblo Radar");

        tap(map, mapView, pueblo.getPosition());
        // Runs the work that the marker tap posted to the main looper, so the layer switch and the
        // info window are done before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals("Pueblo Radar", layerOf(mapView));
        assertTrue(map.shapes(Shapes.MarkerShape.class).contains(pueblo));
        assertTrue(pueblo.isInfoWindowShown());
        // The snippet has three lines: the range, "Last update:", then the time with no whitespace
        // in it.
        assertTrue(pueblo.getSnippet(), pueblo.getSnippet().matches("Range 230 km\nLast update:\n\\S+"));
    }

    @Test
    public void stormCellsChosenInTheSettingsShowAndATapOpensTheirCallout() {
        Activity screen = Robolectric.buildActivity(RadarMapActivity.class,
                RadarMapActivity.newIntent(RuntimeEnvironment.getApplication(), "Denver")).setup().get();
        WSIMapView mapView = find(screen.getWindow().getDecorView(), WSIMapView.class);
        AppConfigs.await(mapView::isMapReady);

        choose(screen, "Storm cells");

        // Storm cells are chosen first, then the cell is shown at zoom 8 and tapped.
        assertEquals("Storm cell", calloutTitleAt(MapRenderer.lastMap(), mapView, STORM_CELL, 8));
    }

    @Test
    public void theMapsPlaceHasItsMarkerAndATapOnItShowsTheLocationRingsAroundIt() {
        Activity screen = Robolectric.buildActivity(RadarMapActivity.class,
                RadarMapActivity.newIntent(RuntimeEnvironment.getApplication(), "Denver")).setup().get();
        WSIMapView mapView = find(screen.getWindow().getDecorView(), WSIMapView.class);
        AppConfigs.await(mapView::isMapReady);
        StandInMap map = MapRenderer.lastMap();
        // With the default layer only one marker is drawn, at the location's centre.
        AppConfigs.await(() -> map.shapes(Shapes.MarkerShape.class).size() == 1);
        assertEquals(DENVER, map.shapes(Shapes.MarkerShape.class).get(0).getPosition());

        // Tapping the place's marker adds the rings.
        tap(map, mapView, DENVER);

        // The rings of 20 and 50 miles, whole kilometres.
        List<Shapes.CircleShape> rings = map.shapes(Shapes.CircleShape.class);
        // 20 miles is 32.19 km and 50 miles is 80.47 km; cut to whole kilometres they are 32000
        // and 80000 metres, and the second ring is the 50-mile one.
        assertEquals(2, rings.size());
        assertEquals(DENVER, rings.get(0).getCenter());
        assertEquals(80000, rings.get(1).getRadius(), 0);
    }

    @Test
    public void playingTheRadarLoopShowsTheTimeOfEachFrameAndStoppingShowsNowAgain() {
        Activity screen = Robolectric.buildActivity(RadarMapActivity.class,
                RadarMapActivity.newIntent(RuntimeEnvironment.getApplication(), "Denver")).setup().get();
        WSIMapView mapView = find(screen.getWindow().getDecorView(), WSIMapView.class);
        AppConfigs.await(mapView::isMapReady);
        TextView timestamp = screen.findViewById(R.id.frn_timestamp);
        List<String> frameTimes = new ArrayList<>();
        // Four frame times, 300000 ms (five minutes) apart, at 0, 300000, 600000 and 900000 ms
        // after the start, formatted as short times in the default locale and zone.
        for (long time = 1700000000000L; time <= 1700000900000L; time += 300000L) {
            frameTimes.add(DateFormat.getTimeInstance(DateFormat.SHORT).format(time));
        }

        // The first click starts the loop, the wait ends once a frame's time shows, and the second
        // click stops the loop.
        timestamp.performClick();
        AppConfigs.await(() -> frameTimes.contains(timestamp.getText().toString()));
        timestamp.performClick();

        assertEquals(screen.getString(R.string.frn_now), timestamp.getText().toString());
        // After stopping, the map's camera listener is the static loop mode.
        assertEquals(LayerLoopMode.STATIC, mapView.getWSIMap().getCameraListener());
    }
}
