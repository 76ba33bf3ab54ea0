/*
 * Applies the app config's Crashlytics switch. When it is on, it tags reports with customer,
 * platform, affiliate, user and version details and sends any reports still unsent.
 */
package com.sydania.news.ui;

import android.content.Context;
import android.util.Log;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.AppConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsUtils {

    /**
     * Read once when the class is first loaded, so AppConfigManager must already hold a config
     * then, and later config changes are not seen.
     */
    final static AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();


    private static void sendPendingReports() {
        FirebaseCrashlytics.getInstance().sendUnsentReports();
    }

    private static void setCrashlyticsKeys(Context context) {
        FirebaseCrashlytics.getInstance().setCustomKey("Client", appConfig.customer.id);
        FirebaseCrashlytics.getInstance().setCustomKey("Platform", "Android");
        FirebaseCrashlytics.getInstance().setCustomKey("AffiliateId", appConfig.customer.getAffiliateId());
        FirebaseCrashlytics.getInstance().setUserId(appConfig.customer.id);

        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            FirebaseCrashlytics.getInstance().setCustomKey("Version", version);
        } catch (Exception e) {
            Log.e("Error", e.getLocalizedMessage()); //NON-NLS
        }
    }

    public static void sendClientInfoToCrashlytics(Context context) {

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(appConfig.crashlyticsEnabled);

        // Checks for null before unboxing, so a missing flag counts as off here.
        if (appConfig.crashlyticsEnabled != null && appConfig.crashlyticsEnabled) {
            setCrashlyticsKeys(context);

            sendPendingReports();
        }
    }
}
