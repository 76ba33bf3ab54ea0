/*
 * Static helpers for process foreground state, device and package details, API-level checks, dp/px
 * conversion, an ads flag and opening the system app settings. Most read through App.getContext()
 * rather than taking a Context.
 */
package com.sydania.news.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sydania.news.App;
import com.sydania.news.model.config.Advertising;

import app.resources.ResBool;
import app.resources.ResString;

public class CommonUtils {

    /**
     * getMyMemoryState fills in the importance of this process; both foreground and visible count,
     * so an app whose activity is visible but not focused still reports true. Both push receivers
     * use this for their analytics flag.
     */
    public static boolean AppForegrounded(){
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);

        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    public static int dpToPx(int dp, Context context){
        // Uses the screen's horizontal physical dpi over 160: with xdpi 320, 10 dp gives 20 px,
        // rounded to the nearest int.
        float px = dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    public static String getAppName() {
        Context context = App.getContext();

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager packageManager = context.getPackageManager();
        return applicationInfo.loadLabel(packageManager).toString();
    }

    public static String getAppVersionName() {
        // Stays empty if the package manager cannot find this package; the error is only logged.
        String versionName = "";

        try {
            Context context = App.getContext();
            String packageName = context.getPackageName();

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CommonUtils", "Error in getting PackageInfo"); //NON-NLS
        }

        return versionName;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceOsVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getFrameworkVersion(){
        return App.getContext().getString(ResString.framework_version);
    }

    public static boolean hasLollipopApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallowApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasNougatApi() {
        // True from API 25 (N_MR1), not from API 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    public static boolean isAdEnabled(Advertising adConfig) {
        // Needs an ads config and the enable_ads preference, which counts as on when unset.
        return adConfig != null && PrefUtils.getPref("enable_ads", true);
    }

    public static boolean isDebug() {
        String packageName = App.getContext().getPackageName();

        // Debug is recognized by package-name suffix only.
        return packageName != null && (packageName.endsWith(".debug") || packageName.endsWith(".qa")); //NON-NLS
    }

    public static boolean isDebugFeaturesEnabled() {
        return App.getContext().getResources().getBoolean(ResBool.enable_debug_features);
    }

    public static boolean isTablet() {
        return App.getContext().getResources().getBoolean(ResBool.is_tablet);
    }

    public static void launchAppSettingPage(Activity activity) {
        final Intent intent = new Intent();
        // Targets the system app-details screen for this package.
        final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(uri);

        activity.startActivity(intent);
    }

    public static float pxToDp(float px, Context context){
        // Divides by densityDpi over 160: on a 480 dpi screen, 30 px gives 10 dp.
        float dp = px / (context.getResources().getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT);

        return dp;
    }

}
