package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlayrender.Cancelable;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;
import com.belronor.android.framework.map.util.LayerManager;

/**
 * A geo data object as drawn on the map and found by a tap. Positions are worked out with the
 * projection of the map view; a drawing scale maps them onto the tile bitmap drawn.
 */
public interface GeoOverlayItem
	extends Parcelable
{
	@NonNull
	GeoObject getGeoObject();

	/**
	 * @return the geo object, for callers that test its kind
	 */
	@NonNull
	Object getData();

	/**
	 * AbstractGeoOverlayItem returns itself here.
	 */
	@NonNull
	DataDescriptor getDataDescriptor();

	/**
	 * @return whether a tap can find the item
	 */
	boolean isClickable();

	/**
	 * Callout code checks this before reading the geo object as a pressure center.
	 */
	boolean isPressureItem();

	/**
	 * @return whether the item has a shape that measures its distance to a point
	 */
	boolean hasShape();

	/**
	 * This is null when hasShape is false.
	 */
	@Nullable
	Shape getShape();

	/**
	 * @return whether the item stands for several items drawn as one
	 */
	boolean isCluster();

	/**
	 * This is null when isCluster is false.
	 */
	@Nullable
	Cluster getCluster();

	/**
	 * @return whether any of the item, drawn at the zoom, falls in the bounds
	 */
	boolean isVisibleIn(@NonNull LatLngBounds bounds, @NonNull ViewportProjection projection, int zoom, @NonNull Context context);

	/**
	 * Positions come from the projection in map view pixels and are multiplied by scale for the
	 * canvas. A canceled canceler may stop the drawing early.
	 */
	void draw(int zoom, @NonNull ViewportProjection projection, @NonNull Cancelable canceler, @NonNull Canvas canvas, double scale,
	          @NonNull LayerManager layerManager, @NonNull Context context);

	/**
	 * @param point the tapped point
	 * @param region the area around it that counts as hit
	 * @return whether the item, as drawn, meets the region
	 */
	boolean hitTest(@NonNull LatLng point, @NonNull LatLngBounds region, @NonNull ViewportProjection projection, int zoom, @NonNull Context context);

	/**
	 * @return the text a callout shows for the item, or null when it shows none
	 */
	@Nullable
	String getCallout(@NonNull LayerManager layerManager, @NonNull Context context);

	/**
	 * What kind of data an item shows.
	 */
	interface DataDescriptor
	{
		@NonNull
		GeoDataType getType();
	}

	/**
	 * An area shape measuring how far a point is from it.
	 */
	interface Shape
	{
		double distanceTo(@NonNull LatLng point);
	}

	/**
	 * Items drawn as one.
	 */
	interface Cluster
	{
		@NonNull
		GeoOverlayItem findNearest(@NonNull LatLng point);
	}
}
