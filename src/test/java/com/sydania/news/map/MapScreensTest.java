/*
 * Covers the traffic map and rain radar screens, using RadarMapScreenTest.CONFIG loaded before
 * each test and tile and traffic HTTP served through the ServerRule. Map views are found by
 * walking the decor view with RadarMapScreenTest.find, and the rendered map is read through
 * MapRenderer.lastMap. The traffic-layer test checks real pixel colours by finding the Web
 * Mercator tile under a point. The rain radar tests read the URL its WebView last loaded.
 */
package com.sydania.news.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.belronor.android.framework.map.ShadowTrafficProfile;
import com.belronor.android.framework.map.WSIMapView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.sydania.news.AppConfigs;
import com.sydania.news.R;
import com.sydania.news.ServerRule;
import com.sydania.news.activity.RainRadarMapActivity;
import com.sydania.news.activity.TrafficMapActivity;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.MapFragment;
import com.sydania.news.appconfig.TestAppConfig;
import com.sydania.news.model.config.AppConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.maps.MapRenderer;
import stubs.maps.Shapes;
import stubs.maps.StandInMap;
import stubs.server.TileService;
import stubs.server.TrafficService;

/** The traffic map and the rain radar open for a location; behind the check, the traffic map shows traffic. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /** On I-25 downtown, where the traffic stand-in has it slow, and the crash there. */
    private static final LatLng SLOW_I25 = new LatLng(39.76, -104.99);
    /**
     * A hundredth of a degree north of SLOW_I25, on the same longitude.
     */
    private static final LatLng CRASH = new LatLng(39.77, -104.99);
    @Rule
    public final ServerRule standIn = new ServerRule(server -> {
        TileService.register(server);
        TrafficService.register(server);
    });

    @Before
    public void loadConfig() throws Exception {
        // Each test starts from this config; the missing-provider test loads a changed copy over
        // it.
        TestAppConfig.load(RadarMapScreenTest.CONFIG);
    }

    private static String rainRadarPage(Intent intent) {
        Activity screen = Robolectric.buildActivity(RainRadarMapActivity.class, intent).setup().get();
        // Only the requested URL is checked, since Robolectric's WebView records loads without
        // rendering them.
        return shadowOf(RadarMapScreenTest.find(screen.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void trafficMapShowsTheSelectedLocationOnTheConfiguredMapType() {
        Activity screen = Robolectric.buildActivity(TrafficMapActivity.class).setup().get();
        WSIMapView mapView = RadarMapScreenTest.find(screen.getWindow().getDecorView(), WSIMapView.class);
        AppConfigs.await(mapView::isMapReady);
        // The map can report ready before its camera reaches the selected location, so this waits
        // for a non-zero target latitude.
        AppConfigs.await(() -> MapRenderer.lastMap().getCameraPosition().target.latitude != 0);

        // The selected location: the first one configured, Denver.
        CameraPosition camera = MapRenderer.lastMap().getCameraPosition();
        assertEquals(39.74, camera.target.latitude, 1e-6);
        assertEquals(-104.99, camera.target.longitude, 1e-6);
        // The config's mapType "Hybrid" becomes GoogleMap.MAP_TYPE_HYBRID.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, MapRenderer.lastMap().getMapType());
        // The configured SDK key matches no profile: the map runs the undefined one, without layers.
        assertTrue(mapView.getWSIMap().getLayerInfos().isEmpty());
    }

    /** The colour at the point in the tile of the overlay with the z-index at the map's zoom, 0 while that tile hasn't come. */
    private static int colourAt(StandInMap map, float zIndex, LatLng point) {
        int zoom = (int) map.getCameraPosition().zoom;
        // Web Mercator: the world is 256·2^zoom pixels wide. At zoom 12 that is 1,048,576, so
        // SLOW_I25's longitude -104.99 gives x ≈ (75.01/360)·1,048,576 ≈ 218,482, which is tile
        // column 853 and pixel 114 within it.
        double world = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(point.latitude));
        double x = (point.longitude + 180) / 360 * world;
        // Mercator y from the latitude's sine; the tile row and the pixel row follow from it just
        // as they do for x.
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        for (Shapes.TileOverlayShape overlay : map.shapes(Shapes.TileOverlayShape.class)) {
            // Only overlays at the requested z-index are asked for the tile, and getTile returns
            // null while that tile hasn't arrived.
            Tile tile = overlay.getZIndex() == zIndex ? overlay.getTile((int) (x / 256), (int) (y / 256), zoom) : null;
            if (tile != null) {
                Bitmap image = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                // A tile bitmap wider than 256 pixels is sampled at a scaled offset, so the pixel
                // stays under the point.
                double k = image.getWidth() / 256.0;
                return image.getPixel((int) (x % 256 * k), (int) (y % 256 * k));
            }
        }
        // A fully transparent pixel also reads 0, which is how a missing dot shows up.
        return 0;
    }

    @Test
    @Config(shadows = ShadowTrafficProfile.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void behindTheCheckTheTrafficMapShowsTrafficAndItsIncidentsWhichTheSettingsTurnOff() {
        Activity screen = Robolectric.buildActivity(TrafficMapActivity.class).setup().get();
        WSIMapView mapView = RadarMapScreenTest.find(screen.getWindow().getDecorView(), WSIMapView.class);
        AppConfigs.await(mapView::isMapReady);
        StandInMap map = MapRenderer.lastMap();

        // Downtown Denver from zoom 12, where incidents show: the slow stretch of I-25 red in the
        // traffic layer, the crash on it a red dot over it.
        AppConfigs.await(() -> {
            // On each poll the camera is moved back to zoom 12 until it reports that zoom.
            if (map.getCameraPosition().zoom != 12) {
                mapView.getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(SLOW_I25, 12));
            }
            // z-index 1 is read as the traffic layer and z-index 2 as the incidents overlay; exact
            // ARGB values are compared.
            return colourAt(map, 1f, SLOW_I25) == 0xffd02020 && colourAt(map, 2f, CRASH) == 0xfff44336;
        });
        assertEquals("Traffic", mapView.getWSIMap().getCurrentLayerInfo().getName());

        // choose picks the Radar layer, and because the incidents overlay is already chosen,
        // clicking it drops that overlay.
        RadarMapScreenTest.choose(screen, "Radar", "Traffic incidents");

        AppConfigs.await(() -> "Radar precipitation".equals(mapView.getWSIMap().getCurrentLayerInfo().getName())
                && colourAt(map, 2f, CRASH) == 0);
    }

    @Test
    public void aMapWithoutItsRadarStatusIdsIsNotShownAndItsScreenCloses() throws Exception {
        // Removing the provider's radarDataProvider entry from the JSON leaves the map without
        // radar status ids.
        TestAppConfig.load(RadarMapScreenTest.CONFIG.replace(",\"radarDataProvider\":\"radar\"", ""));
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // commitNow creates the fragment at once, so finishing and the toast can be checked
        // straight after.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MapFragment.newInstance(2)).commitNow();

        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.frn_toast_wsi_map_not_configured), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rainRadarShowsThePageOfTheNamedLocation() {
        // The named location's centre point from the config fills the latlong query.
        assertEquals("https://radar-content.example/platform-files/mobile/radar.html?latlong=39.74,-104.99",
                rainRadarPage(RainRadarMapActivity.newIntent(RuntimeEnvironment.getApplication(), "Denver")));
    }

    @Test
    public void rainRadarStartedWithoutALocationShowsTheSelectedOne() {
        AppConfig config = AppConfigManager.getInstance().getAppConfig();
        // Index 1 is Pierre; with no location in the intent, the selected location's centre is
        // used.
        config.setSelectedLocation(config.currentConditionsLocations.get(1));

        assertEquals("https://radar-content.example/platform-files/mobile/radar.html?latlong=44.37,-100.35",
                rainRadarPage(new Intent(RuntimeEnvironment.getApplication(), RainRadarMapActivity.class)));
    }
}
