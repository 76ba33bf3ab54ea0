package com.belronor.android.framework.map.overlay.geodata.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.map.util.Units;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The overlay items of one overlay, in drawing order. A decluttered collection depends on the
 * zoom: its zoom index leaves out, at each zoom, the single-point items that would be drawn
 * closer than DECLUTTER_UNITS to an item kept before them.
 */
public class GeoOverlayItemsCollection
{
	/**
	 * Zooms above this one are taken as this one.
	 */
	private static final int MAX_ZOOM = 15;
	/**
	 * The minimum spacing in units. It is converted to pixels per call, so it follows the screen
	 * density rather than the zoom.
	 */
	private static final double DECLUTTER_UNITS = 12;

	@NonNull
	private final List<GeoOverlayItem> items;
	@Nullable
	private final ZoomIndex zoomIndex;

	GeoOverlayItemsCollection(@NonNull final List<GeoOverlayItem> items, final boolean decluttered)
	{
		// This wraps the caller's list without copying it. The caller must not change that list
		// afterwards, or the cached zoom lists go stale.
		this.items = Collections.unmodifiableList(items);
		this.zoomIndex = decluttered ? new ZoomIndex() : null;
	}

	public boolean isZoomDependent()
	{
		return zoomIndex != null;
	}

	/**
	 * @return the zoom index, or null when the collection does not depend on the zoom
	 */
	@Nullable
	public ZoomIndex getZoomIndex()
	{
		return zoomIndex;
	}

	@NonNull
	public List<GeoOverlayItem> getItems()
	{
		return items;
	}

	/**
	 * The items shown at each zoom, worked out the first time a zoom is asked for.
	 */
	public final class ZoomIndex
	{
		@SuppressWarnings("unchecked")
		private final List<GeoOverlayItem>[] itemsByZoom = new List[MAX_ZOOM + 1];

		private ZoomIndex()
		{
		}

		@NonNull
		public synchronized List<GeoOverlayItem> getItemsForZoom(final int zoom)
		{
			// Zooms below 0 are read as 0 and zooms above 15 as 15. This keeps 1 << zoom within
			// the int range and the index within the array.
			final int index = Math.max(0, Math.min(MAX_ZOOM, zoom));
			if (itemsByZoom[index] == null)
			{
				itemsByZoom[index] = declutter(index);
			}
			return itemsByZoom[index];
		}

		@NonNull
		private List<GeoOverlayItem> declutter(final int zoom)
		{
			// The Web Mercator world width in pixels, e.g. zoom 3 gives 256 * 8 = 2048.
			final double worldSize = 256.0 * (1 << zoom);
			final double minDistance = Units.toPixels(DECLUTTER_UNITS);
			final List<GeoOverlayItem> kept = new ArrayList<GeoOverlayItem>();
			final List<double[]> keptPoints = new ArrayList<double[]>();
			for (final GeoOverlayItem item : items)
			{
				// Items that are not single points are always kept, and they never block other
				// items.
				if (!(item.getGeoObject() instanceof SinglePointGeoObject))
				{
					kept.add(item);
					continue;
				}
				final LatLng position = ((SinglePointGeoObject)item.getGeoObject()).getPosition();
				final double sin = Math.sin(Math.toRadians(position.latitude));
				// Longitude 0 at zoom 3 gives x = 180 / 360 * 2048 = 1024.
				final double x = (position.longitude + 180) / 360 * worldSize;
				// Latitude 0 gives sin 0 and log 1 = 0, so y = 0.5 * 2048 = 1024, the middle of
				// the world.
				final double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
				boolean clear = true;
				// Greedy in list order: an item survives only if it is far enough from every item
				// kept earlier, so items earlier in the list win.
				for (final double[] point : keptPoints)
				{
					if (Math.hypot(point[0] - x, point[1] - y) < minDistance)
					{
						clear = false;
						break;
					}
				}
				if (clear)
				{
					kept.add(item);
					keptPoints.add(new double[] { x, y });
				}
			}
			return Collections.unmodifiableList(kept);
		}
	}
}
