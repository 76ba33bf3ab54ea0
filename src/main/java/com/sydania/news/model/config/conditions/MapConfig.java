/*
 * MapConfig holds Gson-mapped map settings that can also travel between Android components as a
 * Parcelable and be saved in shared preferences. writeToParcel and readFromParcel carry all six
 * fields in one fixed order. persist and fromPersistence store only type, mapType, defaultLayer
 * and defaultOverlays, as a Base64 string under a key built from type. fromPersistence overwrites
 * those fields in place and returns this, so type must already be set before either call. The
 * static getters load localized layer names from app resources on first use and cache them.
 */
package com.sydania.news.model.config.conditions;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.sydania.news.App;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.ui.PrefUtils;
import com.google.gson.annotations.SerializedName;

import app.resources.ResString;

import java.util.ArrayList;
import java.util.List;

public final class MapConfig implements android.os.Parcelable
{
	@SerializedName("type")
	public int type;

	@SerializedName("defaultOverlays")
	public List<String> defaultOverlays;

	@SerializedName("mapType")
	public String mapType = "Normal";

	@SerializedName("showAds")
	public boolean showAds;

	@SerializedName("defaultLayer")
	public String defaultLayer;

	@SerializedName("adTargets")
	public List<Advertising.AdTarget> adTargets = new ArrayList<>();

	/**
	 * These caches are shared by all instances and are filled once per process. A null value means
	 * the name has not been loaded yet.
	 */
	private static String trafficLayerName;
	private static String satelliteCloudsLayerName;
	private static String radarLayerName;
	private static String radarSatelliteLayerName;
	private static String radarPrecipitationLayerName;

	private String prefsKey()
	{
		// The key depends only on type. For example, type 2 gives "map_config_2", so every
		// MapConfig with the same type shares one stored entry.
		return String.format("map_config_%s", type);
	}

	/**
	 * This must read in exactly the order writeToParcel writes. showAds is carried as the int 1 or
	 * 0, and any other value reads as false.
	 */
	private void readFromParcel(Parcel pc)
	{
		type = pc.readInt();
		mapType = pc.readString();
		showAds = pc.readInt() == 1;
		defaultLayer = pc.readString();
		defaultOverlays = new ArrayList<>();
		pc.readStringList(defaultOverlays);
		adTargets = new ArrayList<>();
		pc.readTypedList(adTargets, Advertising.AdTarget.CREATOR);
	}

	/**
	 * This mirrors writePersistedFields field for field. It replaces the current type with the
	 * stored one, which matches because the key was built from that type.
	 */
	private void readPersistedFields(Parcel pc)
	{
		type = pc.readInt();
		mapType = pc.readString();
		defaultLayer = pc.readString();
		defaultOverlays = new ArrayList<>();
		pc.readStringList(defaultOverlays);
	}

	public static String getMapLayerRadar()
	{
		if(radarLayerName == null)
			radarLayerName = App.getContext().getString(ResString.frn_map_layer_radar);

		return radarLayerName;
	}

	public static String getMapLayerRadarAndSatellite()
	{
		if(radarSatelliteLayerName == null)
			radarSatelliteLayerName = App.getContext().getString(ResString.frn_map_layer_radar_and_satellite);

		return radarSatelliteLayerName;
	}

	public static String getMapLayerRadarPrecipitation()
	{
		if(radarPrecipitationLayerName == null)
			radarPrecipitationLayerName = App.getContext().getString(ResString.frn_map_layer_radar_precipitation);

		return radarPrecipitationLayerName;
	}

	public static String getMapLayerSatelliteClouds()
	{
		if(satelliteCloudsLayerName == null)
			satelliteCloudsLayerName = App.getContext().getString(ResString.frn_map_layer_satellite_clouds);

		return satelliteCloudsLayerName;
	}

	public static String getMapLayerTraffic()
	{
		if(trafficLayerName == null)
			trafficLayerName = App.getContext().getString(ResString.frn_map_layer_traffic);

		return trafficLayerName;
	}

	private void writePersistedFields(Parcel pc)
	{
		pc.writeInt(type);
		pc.writeString(mapType);
		pc.writeString(defaultLayer);
		pc.writeStringList(defaultOverlays);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public MapConfig fromPersistence()
	{
		String value = PrefUtils.getPref(prefsKey(), null);

		if( value != null)
		{
			// This decodes the stored Base64 text back into parcel bytes. setDataPosition(0)
			// rewinds the parcel so that reading starts at the first field instead of after the
			// data.
			byte[] options = Base64.decode(value, Base64.DEFAULT);
			Parcel pc = Parcel.obtain();
			pc.unmarshall(options, 0, options.length);
			pc.setDataPosition(0);

			readPersistedFields(pc);

			pc.recycle();
		}

		return this;
	}

	/**
	 * Returns the first configured target, or null when the list is null or empty.
	 */
	public Advertising.AdTarget getAdTarget()
	{
		Advertising.AdTarget adTarget = null;

		if(adTargets != null && adTargets.size() > 0)
			adTarget = adTargets.get(0);

		return adTarget;
	}

	/**
	 * Writes only when overwrite is true or no entry exists yet for this type. As a result,
	 * persist(false) keeps whatever was saved earlier.
	 */
	public void persist(boolean overwrite)
	{
		final String key =  prefsKey();

		final boolean exists =  PrefUtils.exists(key);

		if(overwrite || !exists)
		{
			Parcel pc = Parcel.obtain();
			writePersistedFields(pc);

			byte[] options = pc.marshall();
			// The parcel can be recycled here because the marshalled byte array is all that the
			// encoding step needs.
			pc.recycle();

			final String value = Base64.encodeToString(options, Base64.DEFAULT);

			PrefUtils.setPref(key, value);
		}
	}

	public MapConfig()
	{
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(type);
		dest.writeString(mapType);
		dest.writeInt(showAds ? 1 : 0);
		dest.writeString(defaultLayer);
		dest.writeStringList(defaultOverlays);
		dest.writeTypedList(adTargets);
	}

	public MapConfig(Parcel pc)
	{
		readFromParcel(pc);
	}

	public static final Parcelable.Creator<MapConfig> CREATOR = new Parcelable.Creator<MapConfig>()
	{
		@Override
		public MapConfig createFromParcel(Parcel source)
		{
			return new MapConfig(source);
		}

		@Override
		public MapConfig[] newArray(int size)
		{
			return new MapConfig[size];
		}
	};
}
