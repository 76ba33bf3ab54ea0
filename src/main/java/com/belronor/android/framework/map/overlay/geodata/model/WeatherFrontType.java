package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PathEffect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.calrelin.res.Colors;
import app.map.util.Units;

/**
 * Kinds of weather fronts, as the geodata service names them. Each kind is drawn as a line with
 * tokens (triangles, half circles) of baseWidth units along it, tokens being width units apart,
 * by its own drawer and hit-tested by its own region matcher.
 */
public enum WeatherFrontType
{
	/**
	 * A nonzero colorResource wins over color in getColor, so the kinds that pass 0 for color take
	 * their color from resources.
	 */
	COLD(Color.BLUE, 0, 14, 20, ColdWeatherFrontGeoOverlayItemDrawerImpl.instance, ColdWeatherFrontGeoOverlayItemRegionMatcherImpl.instance),
	WARM(Color.RED, 0, 14, 20, WarmWeatherFrontGeoOverlayItemDrawerImpl.INSTANCE, WarmWeatherFrontGeoOverlayItemRegionMatcherImpl.INSTANCE),
	OCCLUDED(0, Colors.weather_front_occluded_line_color, 14, 20, OccludedWeatherFrontGeoOverlayItemDrawerImpl.INSTANCE, OccludedWeatherFrontGeoOverlayItemRegionMatcherImpl.INSTANCE),
	/**
	 * Drawn in blue and red by turns, whatever getColor says.
	 */
	STATIONARY(Color.BLUE, 0, 14, 20, StationaryWeatherFrontGeoOverlayItemDrawerImpl.INSTANCE, StationaryWeatherFrontGeoOverlayItemRegionMatcherImpl.INSTANCE),
	/**
	 * Dry lines have shorter tokens (12 units) set closer together (8 units) than the other kinds
	 * (14 and 20).
	 */
	DRY_LINE(0, Colors.weather_front_dry_line_color, 12, 8, DryLineWeatherFrontGeoOverlayItemDrawerImpl.instance, DryLineWeatherFrontGeoOverlayItemRegionMatcherImpl.instance);

	private final int color;
	private final int colorResource;
	private final double baseWidthUnits;
	private final double widthUnits;
	@NonNull
	private final GeoOverlayItemDrawer drawer;
	@NonNull
	private final GeoOverlayItemRegionMatcher regionMatcher;

	WeatherFrontType(final int color, final int colorResource, final double baseWidthUnits, final double widthUnits,
	                 @NonNull final GeoOverlayItemDrawer drawer, @NonNull final GeoOverlayItemRegionMatcher regionMatcher)
	{
		this.color = color;
		this.colorResource = colorResource;
		this.baseWidthUnits = baseWidthUnits;
		this.widthUnits = widthUnits;
		this.drawer = drawer;
		this.regionMatcher = regionMatcher;
	}

	/**
	 * @return the length of a token along the line, in pixels
	 */
	public double getBaseWidth()
	{
		return Units.toPixels(baseWidthUnits);
	}

	/**
	 * @return the length of plain line between two tokens, in pixels
	 */
	public double getWidth()
	{
		return Units.toPixels(widthUnits);
	}

	/**
	 * The resource color needs a Context, so the result can follow the app's current resources.
	 * Kinds with colorResource 0 return the plain color without reading the context.
	 */
	public int getColor(@NonNull final Context context)
	{
		return colorResource != 0 ? ContextCompat.getColor(context, colorResource) : color;
	}

	/**
	 * Every kind draws a solid line.
	 */
	@Nullable
	public PathEffect getPathEffect()
	{
		return null;
	}

	@NonNull
	GeoOverlayItemDrawer getDrawer()
	{
		return drawer;
	}

	@NonNull
	GeoOverlayItemRegionMatcher getRegionMatcher()
	{
		return regionMatcher;
	}
}
