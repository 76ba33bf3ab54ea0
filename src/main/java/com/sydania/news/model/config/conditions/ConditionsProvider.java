/*
 * Gson maps one provider's identifiers and keys from JSON into public string fields. hasSdkKey
 * reports whether sdkKey holds a usable value. It treats null, empty, "n/a" and "0" as absent.
 */
package com.sydania.news.model.config.conditions;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public final class ConditionsProvider
{
	@SerializedName("name")
	public String name;

	@SerializedName("sdkKey")
	public String sdkKey;

	@SerializedName("sdkAppId")
	public String sdkAppId;

	@SerializedName("sdkAppKey")
	public String sdkAppKey;

	@SerializedName("serviceId")
	public String serviceId;

	@SerializedName("appId")
	public String appId;

	@SerializedName("mapId")
	public String mapId;

	@SerializedName("appKey")
	public String appKey;

	@SerializedName("memberId")
	public String memberId;

	/**
	 * Customer whose radar sites' status the map follows.
	 */
	@SerializedName("advertiserId")
	public String advertiserId;

	/**
	 * Product of the radar sites' status.
	 */
	@SerializedName("radarDataProvider")
	public String radarDataProvider;

	public boolean hasSdkKey()
	{
		// The string checks ignore case. For example, "N/A" returns false, "0" returns false and
		// "abc123" returns true.
		return !TextUtils.isEmpty(sdkKey) && !("n/a").equalsIgnoreCase(sdkKey) && !("0").equalsIgnoreCase(sdkKey);
	}
}
