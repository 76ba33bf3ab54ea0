package com.belronor.android.framework.map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Behind the SDK key check: a map started by the app, whose key matches no profile, runs as the
 * traffic profile, with that profile's bundled configuration and its traffic flag, which opens the
 * traffic gateway settings that configuration needs (its traffic settings select the gateway).
 */
@Implements(value = SdkProfile.class, isInAndroidSdk = false)
public class ShadowTrafficProfile {

    /**
     * Every SdkProfile reports the traffic file and the traffic flag, whatever key it was made
     * from.
     */
    @Implementation
    protected String getConfigFileName() {
        return "traffic_sdk_map_config.xml";
    }

    @Implementation
    protected boolean isTraffic() {
        return true;
    }
}
