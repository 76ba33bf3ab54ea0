/*
 * Stand-in for the Google Mobile Ads service's start (see PlaceholderAds): MobileAds.initialize
 * checks, as the library does, that the manifest names the ads application id, and starts nothing.
 */
package stubs.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MobileAds.class, isInAndroidSdk = false)
public class ShadowMobileAds {

    @Implementation
    protected static void initialize(Context context) {
        Bundle metaData;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            metaData = null;
        }
        if (metaData == null || metaData.getString("com.google.android.gms.ads.APPLICATION_ID") == null) {
            throw new IllegalStateException("The manifest names no com.google.android.gms.ads.APPLICATION_ID");
        }
    }
}
