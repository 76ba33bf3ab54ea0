/*
 * Reports app activation and deactivation to the Facebook app events logger under a configurable
 * app id, through one eager static instance.
 */
package com.sydania.news.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

public final class FacebookTracker
{
    private static FacebookTracker instance = new FacebookTracker();
    private String appId = null;


    private FacebookTracker()
    {
    }


    public void setFacebookAppId(String appId)
    {
        this.appId = appId;
    }


    public static FacebookTracker getInstance()
    {
        return instance;
    }


    /**
     * Does nothing while the app id is null or empty, so calls made before setFacebookAppId are
     * dropped.
     */
    public void trackAppActivation(Context context)
    {
        if (!TextUtils.isEmpty(appId))
            AppEventsLogger.activateApp(context, appId);
    }


    public void trackAppDeactivation(Context context)
    {
        if (!TextUtils.isEmpty(appId))
            AppEventsLogger.deactivateApp(context, appId);
    }
}
