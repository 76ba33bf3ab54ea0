package com.sydania.news.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.belronor.android.framework.map.WSIMapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.sydania.news.AppConfigs;
import com.sydania.news.R;
import com.sydania.news.activity.RainRadarMapActivity;
import com.sydania.news.activity.TrafficMapActivity;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.MapFragment;
import com.sydania.news.appconfig.TestAppConfig;
import com.sydania.news.model.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.maps.MapRenderer;

/** The traffic map and the rain radar open for a location. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    @Before
    public void loadConfig() throws Exception {
        TestAppConfig.load(RadarMapScreenTest.CONFIG);
    }

    private static String rainRadarPage(Intent intent) {
        Activity screen = Robolectric.buildActivity(RainRadarMapActivity.class, intent).setup().get();
        return shadowOf(RadarMapScreenTest.find(screen.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void trafficMapShowsTheSelectedLocationOnTheConfiguredMapType() {
        Activity screen = Robolectric.buildActivity(TrafficMapActivity.class).setup().get();
        WSIMapView mapView = RadarMapScreenTest.find(screen.getWindow().getDecorView(), WSIMapView.class);
        AppConfigs.await(mapView::isMapReady);
        AppConfigs.await(() -> MapRenderer.lastMap().getCameraPosition().target.latitude != 0);

        // The selected location: the first one configured, Denver.
        CameraPosition camera = MapRenderer.lastMap().getCameraPosition();
        assertEquals(39.74, camera.target.latitude, 1e-6);
        assertEquals(-104.99, camera.target.longitude, 1e-6);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, MapRenderer.lastMap().getMapType());
        // The configured SDK key matches no profile: the map runs the undefined one, without layers.
        assertTrue(mapView.getWSIMap().getLayerInfos().isEmpty());
    }

    @Test
    public void aMapWithoutItsRadarStatusIdsIsNotShownAndItsScreenCloses() throws Exception {
        TestAppConfig.load(RadarMapScreenTest.CONFIG.replace(",\"radarDataProvider\":\"radar\"", ""));
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MapFragment.newInstance(2)).commitNow();

        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.frn_toast_wsi_map_not_configured), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rainRadarShowsThePageOfTheNamedLocation() {
        assertEquals("https://radar-content.example/platform-files/mobile/radar.html?latlong=39.74,-104.99",
                rainRadarPage(RainRadarMapActivity.newIntent(RuntimeEnvironment.getApplication(), "Denver")));
    }

    @Test
    public void rainRadarStartedWithoutALocationShowsTheSelectedOne() {
        AppConfig config = AppConfigManager.getInstance().getAppConfig();
        config.setSelectedLocation(config.currentConditionsLocations.get(1));

        assertEquals("https://radar-content.example/platform-files/mobile/radar.html?latlong=44.37,-100.35",
                rainRadarPage(new Intent(RuntimeEnvironment.getApplication(), RainRadarMapActivity.class)));
    }
}
