/*
 * Exercises a MapSettingsManager with no stream overrides, so its configuration comes from the
 * bundled file named by the profile that a key selects. It uses a key that matches no profile, so
 * the undefined profile runs. The test checks that profile's defaults, then checks that every
 * registered setting type is found both on the manager and through its accessor.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.belronor.android.framework.map.label.LabelSource;
import com.belronor.android.framework.map.listener.ChangeNotifier;
import com.belronor.android.framework.map.named.NamedItem;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.settings.geodata.OverlaySettings;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.control.LayerControl;
import com.belronor.android.framework.map.util.gateway.RequestSettings;
import com.belronor.android.framework.map.util.option.FeatureChecker;
import com.belronor.android.framework.map.util.units.Visitable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapSettingsManagerTest {

    @Test
    public void loadsTheBundledConfigurationOfTheKeysProfileAndHandsOutSettingsByType() {
        // Unlike ProfileConfigs, nothing here replaces the config streams, so the file read is the
        // one the profile names.
        MapSettingsManager manager = new MapSettingsManager(RuntimeEnvironment.getApplication());
        SdkProfile profile = SdkProfile.of("no such key");

        // Settings are read only after this call.
        manager.loadConfig(profile);

        // Without a matching key the undefined profile runs: master defaults, no layers.
        assertEquals("undefined_sdk_map_config.xml", profile.getConfigFileName());
        assertTrue(manager.getSettings(FeatureChecker.class).isFeatureEnabled("LocationRings"));
        assertEquals("map-sdk", manager.getSettings(LabelSource.class).getTitle());
        assertTrue(manager.getSettings(RadarController.class).getLayerMap().isEmpty());
        assertNull(manager.getSettings(RadarController.class).getLayer());
        // The object registered under ChangeNotifier is a MapTypeStore, so the cast holds; its map
        // type starts at NORMAL.
        assertEquals(MapType.NORMAL, ((MapTypeStore) manager.getSettings(ChangeNotifier.class)).getMapType());
        assertNull(manager.getSettings(RequestSettings.class).getGatewayConfig());

        // Every type a setting is looked up by finds what was registered, through the accessor too.
        LayerManager accessor = manager.getAccessor(1);
        assertSame(profile, accessor.getConfig());
        // Each of the nine types must be non-null and be the very instance the accessor hands out;
        // the type's simple name is the failure message, so a failing case names itself.
        for (Class<? extends com.belronor.android.framework.map.util.Setting> type : new Class[] {
                FeatureChecker.class, ChangeNotifier.class, OverlaySettings.class, RadarController.class,
                LayerControl.class, RequestSettings.class, LabelSource.class, NamedItem.class, Visitable.class}) {
            assertNotNull(type.getSimpleName(), manager.getSettings(type));
            assertSame(type.getSimpleName(), manager.getSettings(type), accessor.getSetting(type));
        }
    }
}
