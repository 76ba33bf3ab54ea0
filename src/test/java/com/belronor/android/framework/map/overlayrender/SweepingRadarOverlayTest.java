/*
 * Puts a SweepingRadarOverlay on a HostDouble with the profile's LocalRadar layer selected,
 * advances the main looper by 230 ms, and saves instance state to read the arm's angle. It then
 * checks the two ground overlays added to the map double, the arm first and the range image
 * second, for their size, placement and anchor.
 */
package com.belronor.android.framework.map.overlayrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.belronor.android.framework.map.ProfileConfigs;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.util.LayerManager;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sweep arm and range image around the weather profile's local radar. */
@RunWith(RobolectricTestRunner.class)
public class SweepingRadarOverlayTest {

    @Test
    public void theArmSpansTheRadarsRangeFromItsLocationAndTurnsWithItsRotationPeriod() {
        LayerManager settings = ProfileConfigs.load("weather_sdk_map_config.xml").getAccessor(1);
        RadarController radar = settings.getSetting(RadarController.class);
        // The layer is set before the overlay is created and started.
        radar.setLayer(radar.getLayerMap().get("LocalRadar"));
        HostDouble host = new HostDouble();
        SweepingRadarOverlay overlay = new SweepingRadarOverlay(RuntimeEnvironment.getApplication(), settings);

        overlay.onCreate(host);
        overlay.onStart();
        overlay.onResume();
        // 4 seconds a turn: a 2-degree step every 22 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(230));
        Bundle state = new Bundle();
        // Saving state is how the test reads the arm's current angle, under the key used below.
        overlay.onSaveInstanceState(state);

        GroundOverlayOptions arm = host.mapDouble.groundOverlays.get(0);
        GroundOverlayOptions range = host.mapDouble.groundOverlays.get(1);
        // 100 miles are 161 km, whole kilometres.
        assertEquals(161000, arm.getWidth(), 0);
        assertEquals(new LatLng(39.74, -104.99), arm.getLocation());
        // Anchor (0, 1) is the image's bottom-left corner, so the arm starts at the radar's
        // location.
        assertEquals(0f, arm.getAnchorU(), 0);
        assertEquals(1f, arm.getAnchorV(), 0);
        // The range image is 2.01 times the arm's width, 323610 m, within 1 m.
        assertEquals(161000 * 2.01, range.getWidth(), 1);
        float angle = state.getFloat("SweepingRadarOverlay_sweeping_arm_angle");
        assertTrue(angle >= 20 && angle <= 24);
    }
}
