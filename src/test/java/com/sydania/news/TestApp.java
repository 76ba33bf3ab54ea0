package com.sydania.news;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Test support: the application Robolectric makes for each test (robolectric.properties). Each test is a new
 * process, so the Picasso that an earlier test's application set up is let go before the app sets its own.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            // This is cleared before super.onCreate, where the app sets its own; Picasso's
            // setSingletonInstance throws when one is already set.
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
