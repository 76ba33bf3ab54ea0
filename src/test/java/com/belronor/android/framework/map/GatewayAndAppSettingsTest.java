/*
 * Tests the traffic gateway settings, the device id they hold for a time, the services
 * configuration, and the app identity. Each test loads a profile and asks it for settings by
 * interface. The gateway's getters return values only when the profile passes its SDK key check;
 * the cached config can be read either way. The app identity creates a device id on first use and
 * keeps it in the default shared preferences.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belronor.android.framework.map.label.LabelSource;
import com.belronor.android.framework.map.named.NamedItem;
import com.belronor.android.framework.map.util.gateway.RequestParams;
import com.belronor.android.framework.map.util.gateway.RequestSettings;
import com.sydania.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Traffic gateway credentials, the services configuration and the app's identity. */
@RunWith(RobolectricTestRunner.class)
public class GatewayAndAppSettingsTest {
    /**
     * The Robolectric application context, used for the default shared preferences and the string
     * resources that name their keys.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void gatewaySettingsAreReadButHandedOutOnlyToATrafficProfile() {
        // The cast to the concrete gateway class is needed to reach getCachedConfig, which the
        // interface does not offer.
        InrixPreferences gateway = (InrixPreferences) ProfileConfigs.load("traffic_sdk_map_config.xml")
                .getSettings(RequestSettings.class);

        // The values read from the file stay reachable here even though both checked getters below
        // return null.
        RequestParams params = gateway.getCachedConfig();

        // No SDK key selects the traffic profile here, so the check keeps both getters closed.
        assertNull(gateway.getRequestParams());
        assertNull(gateway.getGatewayConfig());
        // Each getter is compared with the exact configured value it returns.
        assertEquals("https://trafficmaps.example", params.getAppId());
        assertEquals("2", params.getAccountId());
        assertEquals("en-US", params.getRequestType());
        assertEquals("news-app-member", params.getUserAgent());
        assertEquals("traffic-map", params.getLanguage());
    }

    @Test
    public void theGatewayDeviceIdIsKeptForAnHourAndThenCleared() {
        RequestSettings gateway = ProfileConfigs.load("undefined_sdk_map_config.xml")
                .getSettings(RequestSettings.class);

        gateway.setUrl("device-1");
        // A second id set while device-1 is still held is ignored, as kept shows.
        gateway.setUrl("device-2");
        String kept = gateway.getVersion();
        // The first isOffline returns true and clears the held id at the same time, so the next
        // getVersion gives an empty string.
        boolean firstCheckClears = gateway.isOffline();
        String cleared = gateway.getVersion();
        // After the clear, a new id is accepted again, and isOffline then reports false.
        gateway.setUrl("device-2");

        assertEquals("device-1", kept);
        assertTrue(firstCheckClears);
        assertEquals("", cleared);
        assertEquals("device-2", gateway.getVersion());
        assertFalse(gateway.isOffline());
    }

    @Test
    public void servicesAndAppIdentityComeFromTheConfigurationAndThePackage() {
        MapSettingsManager settings = ProfileConfigs.load("undefined_sdk_map_config.xml");
        LabelSource services = settings.getSettings(LabelSource.class);
        AppInfo app = (AppInfo) settings.getSettings(NamedItem.class);

        // The first call creates the device id and stores it.
        String id = app.getName();

        assertEquals("map-sdk", services.getTitle());
        assertEquals("https://mapservices.example/200904-01/", services.getSubtitle());
        // The id must be 32 lowercase hex characters; the id itself is the failure message.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, app.getName());
        // The id is kept under the device_id key, and that stored value is what later calls
        // return.
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.device_id), null));
        // generateDeviceId yields a new id rather than the one already held.
        assertNotEquals(id, app.generateDeviceId());
        // The code is the package name followed directly by the version name, with no separator.
        assertEquals("com.sydania.news1.0", app.getCode());
    }
}
