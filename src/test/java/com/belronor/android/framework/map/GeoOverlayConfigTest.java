/*
 * Tests the geodata overlay settings read from the weather profile: groups, name overrides, layer
 * ids, and which overlays count as effective. The second test also switches overlays and
 * categories and records what the listener is told. Loading goes through ProfileConfigs, which
 * applies the profile's SDK key check before the overlay settings are handed out.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.settings.geodata.GeoCategory;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayGroupSet;
import com.belronor.android.framework.map.settings.geodata.OverlaySettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Geodata overlay settings of the weather profile, loaded behind the SDK key check. */
@RunWith(RobolectricTestRunner.class)
public class GeoOverlayConfigTest {

    /**
     * Each test calls this helper to load the weather profile and takes its overlay settings.
     */
    private static OverlaySettings load() {
        return ProfileConfigs.load("weather_sdk_map_config.xml").getSettings(OverlaySettings.class);
    }

    @Test
    public void definitionsGroupsAndNameOverridesAreRead() {
        OverlaySettings overlays = load();

        GeoOverlayGroupSet groups = overlays.getSelectedOverlays();
        // The profile selects a single group, which holds the overlays in the order listed below.
        assertEquals(1, groups.size());
        assertEquals(Arrays.asList("WeatherFronts", "StormCells"),
                new ArrayList<>(groups.get(0).getOverlays().keySet()));
        // The displayed name comes from the profile's override rather than from the id.
        assertEquals("Fronts", overlays.findOverlay("WeatherFronts").getName());
        // The geodata layer ids also include SevereStormCells, which is not in the selected group.
        assertEquals(new HashSet<>(Arrays.asList("WeatherFronts", "StormCells", "SevereStormCells")),
                overlays.getLayerIds(ITilesDataProvider.GEODATA));
        // The radar layer filters on storm cells, which makes that overlay an effective one.
        assertEquals(Arrays.asList("StormCells"), new ArrayList<>(overlays.getEffectiveOverlays().keySet()));
    }

    @Test
    public void eachOverlayIsSwitchedOnAndOffOrShowsTheChosenCategory() {
        OverlaySettings overlays = load();
        final List<String> told = new ArrayList<>();
        // The listener records each change as id=enabled; the category is ignored here.
        overlays.addListener((overlay, category, enabled) -> told.add(overlay.getId() + "=" + enabled));
        GeoOverlay fronts = overlays.findOverlay("WeatherFronts");
        GeoOverlay storms = overlays.findOverlay("StormCells");
        // Index 1 of the storm overlay's categories is the severe one, as the name check further
        // down confirms.
        GeoCategory severe = storms.getCategories().get(1);

        // Fronts are a default active layer, switched on at first start; storms show their default category.
        assertTrue(overlays.isLayerEnabled("WeatherFronts"));
        // With no choice made yet, the storm overlay reports its default category, All.
        assertEquals("All", overlays.findSelectedCategory(storms).getName());

        overlays.setOverlayEnabled(fronts, false, null);
        overlays.setOverlayEnabled(storms, true, severe);
        // Enabling again with an empty category keeps Severe selected and produces no third
        // notification.
        overlays.setOverlayEnabled(storms, true, new GeoCategory());

        assertFalse(overlays.isLayerEnabled("WeatherFronts"));
        assertEquals("Severe", overlays.findSelectedCategory(storms).getName());
        assertTrue(overlays.isLayerEnabled("StormCells"));
        // Trace: disabling fronts gives WeatherFronts=false, and selecting severe gives
        // StormCells=true; the repeated enable adds nothing.
        assertEquals(Arrays.asList("WeatherFronts=false", "StormCells=true"), told);
        // An id the settings do not know reads as disabled rather than raising an error.
        assertFalse(overlays.isLayerEnabled("NoSuchOverlay"));
    }
}
