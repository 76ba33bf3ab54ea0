package com.sydania.news;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.network.ServerOverride;

/**
 * The application: holds the application context for code that has no context of its own.
 */
public class App extends Application {

    /**
     * The application context, not an activity. Null until onCreate runs.
     */
    private static Context context;

    /**
     * True while the home screen exists; home sets it when it is created (the launcher too, as it
     * opens home), and clears it when it is destroyed.
     */
    private static boolean exist;

    public static Context getContext() {
        return context;
    }

    /** True while the home screen exists, so a launch now is not a cold one. */
    public static boolean isExist() {
        return exist;
    }

    public static void setExist(boolean exist) {
        App.exist = exist;
    }

    /**
     * Runs once per process, before any activity. Picasso.setSingletonInstance must come before
     * any Picasso.with call, or it throws.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps, which may reach code that calls getContext.
        context = getApplicationContext();
        // Crashlytics and the other Firebase parts start from the options in res/values/firebase.xml
        FirebaseApp.initializeApp(this);
        // images are fetched through the one server setting too (ServerOverride)
        Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(request -> request.uri == null
                ? request : request.buildUpon().setUri(Uri.parse(ServerOverride.url(request.uri.toString()))).build())
                .build());
        // The config held on the device, so that any screen Android brings back after the process
        // was gone has one; LauncherActivity then asks the config server for a newer one.
        AppConfigManager.getInstance().initializeLocally();
    }
}
