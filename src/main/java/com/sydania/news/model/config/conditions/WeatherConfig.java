/*
 * WeatherConfig holds Gson-mapped weather settings whose derived values are filled in by
 * postInitialize. postInitialize must run after deserialization and before the color fields, block
 * colors or isFahrenheit are read. It initializes every weather block and loads the degree unit
 * from preferences, defaulting to "fahrenheit". It then turns the alert color strings into ints,
 * falling back to the primary theme color, and registers icon assets in WeatherIconLookup
 * according to the first block's provider. Block lookups scan weatherBlocks in order and return
 * the first match or null.
 */
package com.sydania.news.model.config.conditions;

import android.graphics.Color;

import com.sydania.news.App;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.weather2.WeatherIconLookup;
import com.google.gson.annotations.SerializedName;

import app.resources.ColorIds;

import java.util.ArrayList;
import java.util.List;

public final class WeatherConfig
{
	/**
	 * A single weather section. Its color ints stay null until postInitialize converts the hex
	 * strings.
	 */
	public static class WeatherBlockConfig
	{
		@SerializedName("name")
		public String       name;
		@SerializedName("backgroundColor")
		private  String     backgroundColor;
		@SerializedName("foregroundColor")
		private  String     foregroundColor;
		public   Integer    backgroundColorValue;
		@SerializedName("currentConditionsProvider")
		public   String     currentConditionsProvider;
		public   Integer    foregroundColorValue;
		@SerializedName("forecastCount")
		public   int        forecastCount;
		@SerializedName("conditionsToDisplay")
		public List<String> conditionsToDisplay;
		@SerializedName("mapConfig")
		public MapConfig    mapConfig;

		public void postInitialize()
		{
			// A block named "radar" in any letter case gets map type 2 and "Terrain", overriding
			// the configured values. Its mapConfig must therefore be non-null.
			if(name.equalsIgnoreCase("radar"))
			{
				mapConfig.type = 2;
				mapConfig.mapType = "Terrain";
			}

			// A missing foreground color falls back to white, and a missing background color falls
			// back to the primary theme color.
			foregroundColorValue = foregroundColor != null
					? Color.parseColor(ColorUtils.getColorHexValue(foregroundColor))
					: Color.WHITE;

			backgroundColorValue = backgroundColor != null ?
					Color.parseColor(ColorUtils.getColorHexValue(backgroundColor))
					: App.getContext().getResources().getColor(ColorIds.frn_color_primary);
		}
	}

	public Integer        advisoryColor;
	@SerializedName("showAds")
	public boolean        showAds = true;
	@SerializedName("adTargets")
	public List<Advertising.AdTarget> adTargets = new ArrayList<>();
	@SerializedName("advisoryAlertBackgroundColor")
	private String        advisoryBackgroundColor;
	@SerializedName("watchAlertBackgroundColor")
	private String        watchBackgroundColor;
	@SerializedName("warningAlertBackgroundColor")
	private String        warningBackgroundColor;
	public  Integer       watchColor;
	public  Integer       warningColor;
	@SerializedName("weatherBlocks")
	public  List<WeatherBlockConfig> weatherBlocks;
	@SerializedName("showRadarInNavigationMenu")
	public boolean        showRadarInNavigationMenu;
	/**
	 * Whatever value comes from JSON is replaced by the "degree" preference in postInitialize.
	 */
	@SerializedName("mDefaultDegree")
	private String        mDefaultDegree;
	@SerializedName("showSevereWeatherOnHomePage")
	public boolean        showSevereWeatherOnHomePage = false;

	public Advertising.AdTarget getAdTarget()
	{
		Advertising.AdTarget adTarget = null;

		if(adTargets != null && adTargets.size() > 0)
			adTarget = adTargets.get(0);

		return adTarget;
	}

	public WeatherBlockConfig getDailyForecastBlock()
	{
		WeatherBlockConfig returnValue = null;

		// weatherBlocks must be non-null here. The name match is case-sensitive, unlike the radar
		// check in WeatherBlockConfig.
		for(WeatherBlockConfig block : weatherBlocks)
		{
			if(block.name.equals("daily-forecasts"))
			{
				returnValue = block;
				break;
			}
		}

		return returnValue;
	}

	public String getDefaultProviderName()
	{
		// Only the first block's provider decides the result. It is lowercased, so "WDT" becomes
		// "wdt". "wsi" is returned when there are no blocks.
		if(weatherBlocks != null && weatherBlocks.size() > 0)
			return weatherBlocks.get(0).currentConditionsProvider.toLowerCase();
		else
			return "wsi";
	}

	public WeatherBlockConfig getRadarBlock()
	{
		WeatherBlockConfig returnValue = null;

		for(WeatherBlockConfig block : weatherBlocks)
		{
			if(block.name.equals("radar"))
			{
				returnValue = block;
				break;
			}
		}

		return returnValue;
	}

	public boolean isFahrenheit()
	{
		// Only the exact string "fahrenheit" counts as Fahrenheit. mDefaultDegree must already be
		// set by postInitialize or setDefaultDegree, or this throws on null.
		return mDefaultDegree.equals("fahrenheit");
	}

	public void postInitialize()
	{
		// Blocks are initialized first so that each one has its colors ready.
		for (int i = 0, count = weatherBlocks.size(); i < count; i++)
		{
			weatherBlocks.get(i).postInitialize();
		}

		mDefaultDegree = PrefUtils.getPref("degree", "fahrenheit");

		Integer primaryColor = App.getContext().getResources().getColor(ColorIds.frn_color_primary);

		warningColor = (warningBackgroundColor != null)
				? Color.parseColor(ColorUtils.getColorHexValue(warningBackgroundColor))
				: primaryColor;

		watchColor = (watchBackgroundColor != null)
				? Color.parseColor(ColorUtils.getColorHexValue(watchBackgroundColor))
				: primaryColor;

		advisoryColor = (advisoryBackgroundColor != null)
				? Color.parseColor(ColorUtils.getColorHexValue(advisoryBackgroundColor))
				: primaryColor;

		// The "wdt" provider registers both asset sets plus its phenomenon and significance maps.
		// Any other provider registers only the first set. Alert icons are defined in both cases.
		if(getDefaultProviderName().equals("wdt"))
		{
			WeatherIconLookup.defineWsiAssets();
			WeatherIconLookup.defineWdtAssets();

			WeatherIconLookup.defineWdtPhenomenonMap();
			WeatherIconLookup.defineWdtSignificanceMap();
		}
		else
		{
			WeatherIconLookup.defineWsiAssets();
		}

		WeatherIconLookup.defineAlertIcons();
	}

	/**
	 * This changes only the in-memory unit. It does not write the "degree" preference.
	 */
	public void setDefaultDegree(String degree)
	{
		mDefaultDegree = degree;
	}
}
