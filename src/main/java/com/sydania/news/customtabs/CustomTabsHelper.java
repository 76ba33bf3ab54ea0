package com.sydania.news.customtabs;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * Opens links in a Custom Tab of the device's browser, handing them to a fallback when no browser
 * offers Custom Tabs. While bound to the browser's service, the browser is warmed up and a session
 * is kept for the tabs opened.
 */
public class CustomTabsHelper implements CustomTabsConnectionListener {

    /**
     * Opens a link some other way when there is no Custom Tabs browser.
     */
    public interface UriOpener {
        void openUri(Activity activity, Uri uri);
    }

    private CustomTabsClient client;
    private CustomTabsSession session;
    private CustomTabsServiceConnection connection;

    /**
     * Opens the uri in a Custom Tab, or through the fallback when no browser supports them.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     UriOpener fallback) {
        // Null when no installed browser offers Custom Tabs; with no fallback given the link is
        // then dropped without any error.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            // Pinning the package sends the tab to the browser found above rather than to whatever
            // else handles the link.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * Binds to the Custom Tabs service of the browser, if there is one and it is not bound yet.
     */
    public void bindCustomTabsService(Activity activity) {
        // A pending connection counts as bound, so calls made before the service connects never
        // bind a second time.
        if (client != null || connection != null) {
            return;
        }
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            return;
        }
        connection = new WeakCustomTabsCallback(this);
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
            // A failed bind clears the connection, so a later call can try again and unbind has
            // nothing to release.
            connection = null;
        }
    }

    /**
     * Does nothing if never bound. Clearing client and session makes getSession return null until
     * the next bind.
     */
    public void unbindCustomTabsService(Activity activity) {
        if (connection == null) {
            return;
        }
        activity.unbindService(connection);
        connection = null;
        client = null;
        session = null;
    }

    /**
     * @return the session for new tabs, or null while no service is bound
     */
    public CustomTabsSession getSession() {
        if (client == null) {
            // Dropped here so a session from an earlier connection is never handed out after the
            // service went away.
            session = null;
        } else if (session == null) {
            // Made once per client, with no callback, and reused for every tab opened through it.
            session = client.newSession(null);
        }
        return session;
    }

    @Override
    public void onServiceConnected(CustomTabsClient customTabsClient) {
        client = customTabsClient;
        client.warmup(0L);
    }

    @Override
    public void onServiceDisconnected() {
        client = null;
        session = null;
    }
}
