/*
 * Checks MapLayerInfoImpl against the weather profile's layers. It covers the temperature legend
 * before and after the unit preference changes, the layer name and display value, loop-mode
 * matching for Temperature and Radar, and equality of two infos built from the same layer.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belronor.android.framework.map.radar.LayerMap;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.util.LayerManager;
import com.sydania.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A layer as the map screens show it: name, legend for the current units, loop mode. */
@RunWith(RobolectricTestRunner.class)
public class MapLayerInfoImplTest {

    @Test
    public void theLegendFollowsTheDisplayUnitsAndTheLayerMatchesItsLoopMode() {
        Context context = RuntimeEnvironment.getApplication();
        LayerManager settings = ProfileConfigs.load("weather_sdk_map_config.xml").getAccessor(1);
        LayerMap layers = settings.getSetting(RadarController.class).getLayerMap();
        MapLayerInfo temperature = new MapLayerInfoImpl(context, layers.get("Temperature"), settings);

        // Read before any unit is stored, when the layer's legend is the Fahrenheit one.
        int fahrenheitLegend = temperature.getNumericValue();
        // The same info object is asked again after this write, so the legend must be looked up on
        // each call rather than fixed at construction.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.temperature_units), "C").apply();

        assertEquals(R.drawable.legend_temperature_f, fahrenheitLegend);
        assertEquals(R.drawable.legend_temperature_c, temperature.getNumericValue());
        assertEquals("Temperature", temperature.getName());
        assertEquals("temperature", temperature.getDisplayValue());
        assertFalse(temperature.matchesMode(LayerLoopMode.LOOPING));
        // Radar matches the looping mode, while Temperature does not.
        assertTrue(new MapLayerInfoImpl(context, layers.get("Radar"), settings).matchesMode(LayerLoopMode.LOOPING));
        // A separately built info for the same layer and settings is equal, so equality goes by
        // content and not by identity.
        assertEquals(temperature, new MapLayerInfoImpl(context, layers.get("Temperature"), settings));
    }
}
