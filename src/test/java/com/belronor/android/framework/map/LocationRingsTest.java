/*
 * Robolectric tests of the location rings, each reading settings from the undefined profile
 * through ProfileConfigs. The first switches the rings on through LayerControl and checks the
 * visible flag and the features its tile listeners are told, in order. The second draws ring
 * overlays onto two MapDouble maps, one at zoom 10 and one at zoom 5. It checks the recorded
 * circles, and that label ground overlays appear only on the zoom-10 map.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belronor.android.framework.map.lbo.LboOverlay;
import com.belronor.android.framework.map.overlayrender.lbo.LboFeature;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.control.LayerControl;
import com.belronor.android.framework.map.util.units.DistanceUnit;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location rings: their stored on/off state, and the rings and labels drawn on the map. */
@RunWith(RobolectricTestRunner.class)
public class LocationRingsTest {
    /**
     * Serves both as the rings' centre and as the camera target of each MapDouble.
     */
    private static final LatLng CENTER = new LatLng(39.74, -104.99);

    @Test
    public void ringsAreSwitchedOnStoredAndToldToListeners() {
        // In this profile the rings start hidden, which the first assertion after the toggle
        // relies on.
        LayerControl rings = ProfileConfigs.load("undefined_sdk_map_config.xml").getSettings(LayerControl.class);
        final List<LboFeature> told = new ArrayList<>();

        // Read before the toggle, since apply changes what isVisible reports.
        boolean visibleAtFirst = rings.isVisible();
        // Registered before apply so it sees every feature told during the toggle; the expected
        // list is NOTHING first, then RINGS.
        rings.addTileListener(told::add);
        // The feature after NOTHING is applied with true, and that switches the rings on.
        LboFeature.NOTHING.next().apply(rings, true);

        assertTrue(rings.isActive());
        assertFalse(visibleAtFirst);
        assertTrue(rings.isVisible());
        assertEquals(Arrays.asList(LboFeature.NOTHING, LboFeature.RINGS), told);
    }

    @Test
    public void twoRingsAreDrawnAndLabelledOnlyAboveZoomSeven() {
        LayerManager settings = ProfileConfigs.load("undefined_sdk_map_config.xml").getAccessor(1);
        // Zoom 10 lies above the zoom-seven limit in the test name and zoom 5 below it, so only
        // the near map should get labels.
        MapDouble near = new MapDouble(CENTER, 10f);
        MapDouble far = new MapDouble(CENTER, 5f);

        // The 3f passed here becomes the circles' z-index, as the assertion below on the second
        // circle shows.
        LboFeature.RINGS.createOverlay().addToMap(RuntimeEnvironment.getApplication(), DistanceUnit.MILES,
                near.map, CENTER, settings, 3f, true);
        LboOverlay rings = LboFeature.RINGS.createOverlay();
        rings.addToMap(RuntimeEnvironment.getApplication(), DistanceUnit.MILES, far.map, CENTER, settings, 3f, true);
        // Adding the NOTHING overlay to the far map must add no circles, since the far map still
        // ends with exactly the two from RINGS.
        LboFeature.NOTHING.createOverlay().addToMap(RuntimeEnvironment.getApplication(), DistanceUnit.MILES,
                far.map, CENTER, settings, 3f, true);

        // 20 and 50 miles are 32 and 80 km, whole kilometres.
        assertEquals(32000, near.circles.get(0).getRadius(), 0);
        // The circles are recorded in the order they are added, so index 1 is the outer, 80 km
        // ring.
        assertEquals(80000, near.circles.get(1).getRadius(), 0);
        assertEquals(CENTER, near.circles.get(0).getCenter());
        assertEquals(3f, near.circles.get(1).getZIndex(), 0f);
        assertEquals(2, near.groundOverlays.size());
        // Each label sits on its ring, south of the location.
        assertEquals(CENTER.latitude - Math.toDegrees(32000 / 6378137.0),
                near.groundOverlays.get(0).getLocation().latitude, 1e-3);
        assertEquals(CENTER.latitude - Math.toDegrees(80000 / 6378137.0),
                near.groundOverlays.get(1).getLocation().latitude, 1e-3);
        assertEquals(2, far.circles.size());
        assertEquals(0, far.groundOverlays.size());
    }
}
