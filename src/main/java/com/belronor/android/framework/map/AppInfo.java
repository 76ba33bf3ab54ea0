/*
 * Supplies a device identifier and an application code string for this preference store. getName
 * returns the id saved under the device-id preference key and calls generateDeviceId to create and
 * save one when it is missing or empty. getCode builds the package name joined to the version name
 * once and caches it. createParser returns null, so no XML element is handled here.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.resources.ResString;
import app.map.sdk.core.util.DeviceIdProvider;
import app.map.util.GeoMath;
import com.belronor.android.framework.map.named.NamedItem;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.MapLog;

public class AppInfo extends BasePreferenceStore implements NamedItem {

	private final String deviceIdKey;

	private String appVersion;

	/* package */AppInfo(final Context context,
			final LayerManager layerManager, final SharedPreferences prefs) {
		super(context, layerManager, prefs);
		deviceIdKey = context.getString(ResString.device_id);
	}

	@Override
	public ElementParser createParser() {
		return null;
	}

	/**
	 * Each call makes and saves a new encoded id, replacing any saved one; apply() updates the
	 * in-memory preferences at once, so a following getName sees it.
	 */
	public String generateDeviceId() {
		DeviceIdProvider.initialize(context, true);
		final String id = GeoMath.encode(DeviceIdProvider.getId());
		prefs.edit().putString(deviceIdKey, id).apply();
		return id;
	}

	@Override
	public String getName() {
		final String id = prefs.getString(deviceIdKey, null);
		final boolean generateId = TextUtils.isEmpty(id);
		return generateId ? generateDeviceId() : id;
	}

	@Override
	public String getCode() {
		// The value is cached after the first successful lookup; if the package lookup fails,
		// appVersion stays null, null is returned and the next call tries again.
		if (TextUtils.isEmpty(appVersion)) {
			try {
				final String packageName = context.getPackageName();
				// No separator is added: package "org.sample" with version "2.0" gives
				// "org.sample2.0".
				appVersion = packageName
						+ context.getPackageManager().getPackageInfo(
								packageName, 0).versionName;
			} catch (final PackageManager.NameNotFoundException e) {
				MapLog.errorWithCause(tag,
						"getAppVersion :: cannot get the application version info",
						e);
			}
		}
		return appVersion;
	}

}
