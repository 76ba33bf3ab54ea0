/*
 * Tests how a map profile's configuration and the user's stored choices combine into feature
 * toggles, the map type and display units. ProfileConfigs.load reads a configuration file and can
 * take extra XML text laid over it. getSettings then hands out the settings object for a given
 * interface. The map type and unit objects both tell registered listeners or visitors the current
 * value, and they let a user's choice override the configured default.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belronor.android.framework.map.listener.ChangeNotifier;
import com.belronor.android.framework.map.util.option.FeatureChecker;
import com.belronor.android.framework.map.util.units.DistanceUnit;
import com.belronor.android.framework.map.util.units.NoOpLayerVisitor;
import com.belronor.android.framework.map.util.units.NumberFormat;
import com.belronor.android.framework.map.util.units.Precision;
import com.belronor.android.framework.map.util.units.SpeedUnit;
import com.belronor.android.framework.map.util.units.TemperatureUnit;
import com.belronor.android.framework.map.util.units.Visitable;
import com.google.android.gms.maps.GoogleMap;
import com.sydania.news.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feature toggles, map type and display units as the configuration and the user set them. */
@RunWith(RobolectricTestRunner.class)
public class FeatureAndUnitSettingsTest {
    /**
     * The configuration file the tests load, alone or with XML laid over it.
     */
    private static final String UNDEFINED = "undefined_sdk_map_config.xml";

    @Test
    public void masterFeaturesAreOnAndAnUnknownOneIsOff() {
        // Features the file enables are on; a name it never mentions is reported off rather than
        // raising an error.
        FeatureChecker features = ProfileConfigs.load(UNDEFINED).getSettings(FeatureChecker.class);

        assertTrue(features.isFeatureEnabled("PastFutureLooping"));
        assertTrue(features.isFeatureEnabled("LocationRings"));
        assertFalse(features.isFeatureEnabled("NoSuchFeature"));
    }

    @Test
    public void aLaterFeatureListReplacesTheEarlierOne() {
        // The second argument is XML text applied over the file. Its feature list replaces the
        // whole earlier list, so a feature it omits, such as PastFutureLooping, also ends up off.
        FeatureChecker features = ProfileConfigs.load(UNDEFINED,
                "<MapConfig><Features><Feature name=\"LocationRings\">disabled</Feature></Features></MapConfig>")
                .getSettings(FeatureChecker.class);

        assertFalse(features.isFeatureEnabled("LocationRings"));
        assertFalse(features.isFeatureEnabled("PastFutureLooping"));
    }

    @Test
    public void mapTypeStartsFromTheSkinAndFollowsTheUsersChoice() {
        // The object handed out for ChangeNotifier is cast to MapTypeStore to reach getMapType.
        MapTypeStore store = (MapTypeStore) ProfileConfigs.load(UNDEFINED).getSettings(ChangeNotifier.class);
        final List<MapType> seen = new ArrayList<>();

        // Registering a listener tells it the current type at once: seen starts with NORMAL before
        // any change is made.
        store.addListener(seen::add);
        store.notifyChanged(MapType.SATELLITE);
        MapType chosen = store.getMapType();
        // Null clears the user's choice: getMapType falls back to the skin's type, and no listener
        // is called.
        store.notifyChanged(null);

        // The application skin (NORMAL) overrides the master skin (HYBRID); clearing tells no one.
        assertEquals(Arrays.asList(MapType.NORMAL, MapType.SATELLITE), seen);
        assertEquals(MapType.SATELLITE, chosen);
        assertEquals(MapType.NORMAL, store.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, MapType.fromName("terrain").getValue());
        // An unknown name falls back to NORMAL rather than giving null.
        assertEquals(MapType.NORMAL, MapType.fromName("globe"));
    }

    @Test
    public void storedUnitsWinOverTheConfiguredOnesAndVisitorsAreToldOnce() {
        Visitable units = ProfileConfigs.load(UNDEFINED).getSettings(Visitable.class);
        Context context = RuntimeEnvironment.getApplication();
        final List<TemperatureUnit> told = new ArrayList<>();
        // Only the temperature callback is overridden; the other callbacks keep the no-op
        // behaviour.
        NoOpLayerVisitor visitor = new NoOpLayerVisitor() {
            @Override
            public void visitTemperatureUnit(TemperatureUnit unit) {
                told.add(unit);
            }
        };

        assertEquals(TemperatureUnit.F, units.getTemperatureUnit());
        // Stores "C" under the temperature units key in the default shared preferences, after the
        // first read showed the configured F.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.temperature_units), "C").apply();
        // The same visitor is added twice, yet told ends up with a single entry holding the stored
        // unit C.
        units.addVisitor(visitor);
        units.addVisitor(visitor);

        assertEquals(Arrays.asList(TemperatureUnit.C), told);
        // Only temperature was stored, so every other unit keeps its configured English value.
        assertEquals(SpeedUnit.MPH, units.getSpeedUnit());
        assertEquals(DistanceUnit.MILES, units.getDistanceUnit());
        assertEquals(Precision.FEET, units.getPrecision());
        assertEquals(NumberFormat.INCHES, units.getNumberFormat());
    }

    @Test
    public void metricMeasurementUnitsSetEveryUnit() {
        // One MeasurementUnits element of Metric switches all five units at once.
        Visitable units = ProfileConfigs.load(UNDEFINED,
                "<MapConfig><Units><MeasurementUnits>Metric</MeasurementUnits></Units></MapConfig>")
                .getSettings(Visitable.class);

        assertEquals(TemperatureUnit.C, units.getTemperatureUnit());
        assertEquals(SpeedUnit.KPH, units.getSpeedUnit());
        assertEquals(DistanceUnit.KM, units.getDistanceUnit());
        assertEquals(Precision.METER, units.getPrecision());
        assertEquals(NumberFormat.MILLIBARS, units.getNumberFormat());
    }
}
