/*
 * Adapts the Custom Tabs service connection callbacks to CustomTabsConnectionListener, dropping
 * the component name and passing only the client on connect.
 */
package com.sydania.news.customtabs;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * Forwards Custom Tabs service connection events to a weakly held
 * {@link CustomTabsConnectionListener}, so the listener can be garbage collected.
 */
public class WeakCustomTabsCallback extends CustomTabsServiceConnection {

	/**
	 * Once the listener has been collected, get returns null and both callbacks do nothing.
	 */
	private WeakReference<CustomTabsConnectionListener> listenerRef;

	public WeakCustomTabsCallback(CustomTabsConnectionListener listener) {
		listenerRef = new WeakReference<>(listener);
	}

	@Override
	public void onCustomTabsServiceConnected(ComponentName componentName,
											 CustomTabsClient customTabsClient) {
		// Looked up on each callback rather than cached, so a listener collected between connect
		// and disconnect is skipped silently.
		CustomTabsConnectionListener listener = listenerRef.get();
		if (listener != null) {
			listener.onServiceConnected(customTabsClient);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		CustomTabsConnectionListener listener = listenerRef.get();
		if (listener != null) {
			listener.onServiceDisconnected();
		}
	}
}
