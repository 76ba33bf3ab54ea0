package com.sydania.news;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the application context for code that has no context of its own.
 */
public class App extends Application {

    private static Context context;

    /**
     * True while the home screen exists; the launcher sets it when it opens home, and home clears
     * it when it is destroyed.
     */
    private static boolean exist;

    public static Context getContext() {
        return context;
    }

    public static void setExist(boolean exist) {
        App.exist = exist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
