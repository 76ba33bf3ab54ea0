/*
 * Callback contract for learning when a Custom Tabs service connects or disconnects.
 */
package com.sydania.news.customtabs;

import androidx.browser.customtabs.CustomTabsClient;

public interface CustomTabsConnectionListener {
	void onServiceConnected(CustomTabsClient customTabsClient);

	void onServiceDisconnected();
}
