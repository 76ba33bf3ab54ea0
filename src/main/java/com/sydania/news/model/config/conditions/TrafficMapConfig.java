/*
 * A Gson wrapper holding one MapConfig read from the "mapConfig" key.
 */
package com.sydania.news.model.config.conditions;

import com.google.gson.annotations.SerializedName;

public class TrafficMapConfig
{
	@SerializedName("mapConfig")
	public MapConfig mapConfig;
}
