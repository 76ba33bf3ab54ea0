/*
 * Builds a WSIMapView inside a Robolectric activity and waits until the map is ready. The test
 * shadow makes the view load the weather profile's configuration for a key that matches no
 * profile. Against that map the tests set radar layers per site and read back the current layer.
 * They also select the first layer info and check that it is the NONE layer.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.belronor.android.framework.map.radar.SweepArmLength;
import com.belronor.android.framework.map.radar.SweepArmLengthUnit;
import com.belronor.android.framework.map.radar.SweepArmSpeed;
import com.belronor.android.framework.map.radar.SweepArmSpeedUnit;
import com.google.android.gms.maps.model.LatLng;
import com.sydania.news.AppConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The map view's radar layers, with the weather profile's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWeatherProfile.class)
public class WSIMapViewTest {

    private static WSIMapView readyMap() {
        // setup() takes the activity through its start-up lifecycle before the view is attached.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The key matches no profile, so the class-level shadow supplies the weather
        // configuration.
        WSIMapView mapView = new WSIMapView(activity, "no such key");
        activity.setContentView(mapView);
        mapView.setRadarIds("news", "radar");
        mapView.onCreate(null);
        // Blocks until isMapReady holds, so the tests query the map only after it reports ready.
        AppConfigs.await(mapView::isMapReady);
        return mapView;
    }

    @Test
    public void aSiteWithoutALayerIsNotFollowedAndASiteMovesItsLayerThere() {
        WSIMapView mapView = readyMap();
        LatLng site = new LatLng(39.7866, -104.5458);

        // Site 0854 has no entry in the radar attributes, which is why setting its layer below
        // returns null; site 0794 maps to "Local Radar".
        assertFalse(mapView.getRadarStatusManager().getAttributeKeys().contains("0854"));
        assertEquals("Local Radar", mapView.getRadarStatusManager().getAttributes().get("0794").layerName);
        assertNull(mapView.setRadarLayer("0854", "Cheyenne", site, new SweepArmLength(SweepArmLengthUnit.KILOMETERS, 230),
                new SweepArmSpeed(SweepArmSpeedUnit.SECONDS, 4), 0.5f, 0));
        // The returned info must be the map's new current layer, carrying the given location and
        // opacity 0.5.
        MapLayerInfo shown = mapView.setRadarLayer("0794", "Local Radar", site,
                new SweepArmLength(SweepArmLengthUnit.KILOMETERS, 230), new SweepArmSpeed(SweepArmSpeedUnit.SECONDS, 4), 0.5f, 0);

        assertEquals("Local Radar", mapView.getWSIMap().getCurrentLayerInfo().getName());
        assertSame(shown.getLayer(), mapView.getWSIMap().getCurrentLayerInfo().getLayer());
        assertEquals(site, shown.getLayer().getLocation());
        assertEquals(0.5f, shown.getLayer().getOpacity(), 0f);
    }

    @Test
    public void withNoLayerChosenTheCurrentLayerIsTheNoneLayer() {
        WSIMapView mapView = readyMap();
        MapWrapper map = mapView.getWSIMap();

        // Entry 0 of the layer infos is the NONE layer, whose display value is empty.
        map.setCurrentLayerInfo(map.getLayerInfos().get(0));

        assertEquals("NONE", map.getCurrentLayerInfo().getLayerId());
        assertEquals("", map.getCurrentLayerInfo().getDisplayValue());
    }
}
