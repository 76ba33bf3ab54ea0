/*
 * Renders geographic weather and event data onto map tiles and answers taps on what was drawn.
 * Updates arrive through onGeoOverlayUpdated and are stored per type and identifier under
 * collectionsLock as data and item collections. A changed update or a zoom change posts a message
 * whose callback clears cached tiles, so the tile layer asks OverlayTileRenderer to redraw. The
 * renderer paints items type by type in drawOrder and records every drawn item in renderedItems,
 * which onMapClick then hit-tests. Lifecycle, visibility and z-index calls are forwarded to the
 * inner tile layer.
 */
package com.belronor.android.framework.map.overlayrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.geodata.GeoDataListener;
import com.belronor.android.framework.map.overlay.geodata.GeoDataManager;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.Buoy;
import com.belronor.android.framework.map.overlay.geodata.model.CoastalPolygon;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCell;
import com.belronor.android.framework.map.overlay.geodata.model.Earthquake;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItemsCollection;
import com.belronor.android.framework.map.overlay.geodata.model.Hurricane;
import com.belronor.android.framework.map.overlay.geodata.model.Lightning;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenter;
import com.belronor.android.framework.map.overlay.geodata.model.StormCell;
import com.belronor.android.framework.map.overlay.geodata.model.Tide;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncident;
import com.belronor.android.framework.map.overlay.geodata.model.TropicalModelTrack;
import com.belronor.android.framework.map.overlay.geodata.model.WatchWarningPolygon;
import com.belronor.android.framework.map.overlay.geodata.model.WeatherFront;
import com.belronor.android.framework.map.overlay.rasterlayer.TileInfo;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.MapLog;
import com.belronor.android.framework.map.radar.MapEventListener;
import com.belronor.android.framework.map.radar.RadarConfig;
import com.belronor.android.framework.map.radar.RadarController;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class GeoDataOverlay extends MapOverlay implements OverlayLayerListener, GeoDataListener, MapEventListener
{
	/**
	 * Shows the bitmaps produced by OverlayTileRenderer; each lifecycle, visibility and z-index
	 * override below passes its call on to it.
	 */
	private final TileOverlayLayer overlayLayer;

	private final LayerManager layerManager;
	private final GeoDataManager geoDataManager;

	/**
	 * Types drawn later are painted over earlier ones on the same tile, so reordering changes
	 * which markers cover others; a type missing here is never drawn.
	 */
	private final GeoDataType[] drawOrder =
			{
					GeoDataType.WEATHER_FRONT,
					GeoDataType.TROPICAL_MODEL_TRACK,
					GeoDataType.LIGHTNING,
					GeoDataType.COASTAL,
					GeoDataType.WEATHER_ALERT,
					GeoDataType.EARTHQUAKE,
					GeoDataType.STORM_CELL,
					GeoDataType.EWSD_STORM_CELL,
					GeoDataType.HURRICANE,
					GeoDataType.TRAFFIC_INCIDENT,
					GeoDataType.BUOY,
					GeoDataType.TIDE
			};

	/**
	 * For each type, the data classes drawn, in array order, so all weather fronts are painted
	 * before pressure centers; drawItems iterates the array looked up here, so every type in
	 * drawOrder needs an entry.
	 */
	private final Map<GeoDataType, Class<?>[]> itemClasses = new EnumMap<GeoDataType, Class<?>[]>(GeoDataType.class);

	/**
	 * Guards dataCollections and itemCollections, written in onGeoOverlayUpdated and read while
	 * tiles render.
	 */
	private final ReadWriteLock collectionsLock;
	private final Map<GeoDataType, Map<String, GeoDataCollection>> dataCollections;
	private final Map<GeoDataType, Map<String, GeoOverlayItemsCollection>> itemCollections;
	/**
	 * Guards renderedItems, written by tile drawing and clear and read by onMapClick.
	 */
	private final ReadWriteLock itemsLock;
	/**
	 * Items drawn on any tile since the last clear, kept in insertion order, which is the order
	 * onMapClick tests them in.
	 */
	private final Set<GeoOverlayItem> renderedItems;

	private final Handler handler;

	/**
	 * Starts at -1 so the first camera event with any real zoom schedules a clear.
	 */
	private float lastZoom;

	GeoDataOverlay(final Context context, final LayerManager layerManager, final GeoDataManager geoDataManager)
	{
		super(context);

		itemClasses.put(GeoDataType.STORM_CELL, new Class<?>[] { StormCell.class });
		itemClasses.put(GeoDataType.EWSD_STORM_CELL, new Class<?>[] { EWSDStormCell.class });
		itemClasses.put(GeoDataType.EARTHQUAKE, new Class<?>[] { Earthquake.class });
		itemClasses.put(GeoDataType.HURRICANE, new Class<?>[] { Hurricane.class });
		itemClasses.put(GeoDataType.WEATHER_ALERT, new Class<?>[] { WatchWarningPolygon.class });
		itemClasses.put(GeoDataType.TRAFFIC_INCIDENT, new Class<?>[] { TrafficIncident.class });
		itemClasses.put(GeoDataType.BUOY, new Class<?>[] { Buoy.class });
		itemClasses.put(GeoDataType.COASTAL, new Class<?>[] { CoastalPolygon.class });
		itemClasses.put(GeoDataType.TIDE, new Class<?>[] { Tide.class });
		itemClasses.put(GeoDataType.LIGHTNING, new Class<?>[] { Lightning.class });
		itemClasses.put(GeoDataType.TROPICAL_MODEL_TRACK, new Class<?>[] { TropicalModelTrack.class });
		itemClasses.put(GeoDataType.WEATHER_FRONT, new Class<?>[] { WeatherFront.class, PressureCenter.class });

		collectionsLock = new ReentrantReadWriteLock();
		dataCollections = new EnumMap<GeoDataType, Map<String, GeoDataCollection>>(GeoDataType.class);
		itemCollections = new EnumMap<GeoDataType, Map<String, GeoOverlayItemsCollection>>(GeoDataType.class);
		itemsLock = new ReentrantReadWriteLock();
		renderedItems = new LinkedHashSet<GeoOverlayItem>();
		// Handler(Callback) binds to the constructing thread's looper, so scheduled clears run on
		// that thread.
		handler = new Handler(new ClearCallback());

		this.lastZoom = -1.0f;

		this.layerManager = layerManager;
		this.geoDataManager = geoDataManager;

		overlayLayer = new TileProviderLayer(this.context, new OverlayTileRenderer(this.simpleName));
	}

	/**
	 * Removing before sending collapses bursts into one pending clear; three updates arriving
	 * before the handler runs cause a single clear.
	 */
	private void scheduleClear()
	{
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);
	}

	/**
	 * Caps the zoom used for zoom-indexed lookups: 18 gives 15, 12 gives 12, so deeper tiles reuse
	 * the level-15 item set.
	 */
	private static int clampZoomLevel(final int zoom)
	{
		if (zoom <= 15)
		{
			return zoom;
		}

		return 15;
	}

	@Override
	protected void attach()
	{
		super.attach();

		this.geoDataManager.addGeoDataListener(this);
		// Registers for radar settings so the overlay can hide itself while radar loops.
		this.layerManager.getSetting(RadarController.class).setListener(this);

		overlayHost.addOverlayLayerListener(this);
	}

	@Override
	protected void detachFromHost()
	{
		super.detachFromHost();

		overlayHost.removeOverlayLayerListener(this);
		this.layerManager.getSetting(RadarController.class).removeListener(this);
		this.geoDataManager.removeGeoDataListener(this);

		// Drops a pending clear so it cannot run after the overlay has left its host.
		handler.removeMessages(1);
	}

	@Override
	public void onRasterLayerSettingsChanged(final RadarConfig radarConfig)
	{
		MapLog.debug(this.simpleName, "onRasterLayerSettingsChanged :: rasterLayerSettings = " + radarConfig);

		// Looping hides the tile layer and drops its tiles; static restores this overlay's own
		// visibility without clearing.
		switch (radarConfig.getDisplayMode())
		{
			case LOOPING:
				overlayLayer.setVisible(false);
				clear();
				break;
			case STATIC:
				overlayLayer.setVisible(isVisible());
				break;
		}
	}

	@Override
	public void clear()
	{
		// Dropping tiles and emptying renderedItems together keeps clicks limited to items drawn
		// again after the next render.
		super.clear();

		overlayLayer.clear();

		try
		{
			itemsLock.writeLock().lock();
			renderedItems.clear();
		}
		finally
		{
			itemsLock.writeLock().unlock();
		}
	}

	@Override
	public void onCameraChanged(final MapCameraPosition cameraPosition)
	{
		super.onCameraChanged(cameraPosition);

		// Only a zoom change schedules a clear; panning at the same zoom keeps cached tiles.
		final float zoom = listener.getZoom();

		if (zoom != lastZoom)
		{
			scheduleClear();
			lastZoom = zoom;
		}
	}

	@Override
	public void onGeoOverlayUpdated(final GeoDataType dataType, final String overlayIdentifier, final GeoDataCollection collection)
	{
		MapLog.debug(this.simpleName,
				"onGeoOverlayUpdated :: dataType = " + dataType +
				"; overlayIdentifier = " + overlayIdentifier +
				"; collection = " + collection);
		try
		{
			collectionsLock.writeLock().lock();

			Map<String, GeoDataCollection> collectionsMap = dataCollections.get(dataType);

			// Per-type maps are created lazily on first update for that type.
			if (null == collectionsMap)
			{
				collectionsMap = new HashMap<String, GeoDataCollection>();
				dataCollections.put(dataType, collectionsMap);
			}

			final GeoDataCollection oldCollection = collectionsMap.get(overlayIdentifier);
			// An equal collection returns early, leaving tiles cached and skipping the clear; the
			// finally block still releases the lock. A null update for an absent key is not
			// skipped.
			if (oldCollection != null && oldCollection.equals(collection))
			{
				MapLog.warn(this.simpleName,
						"onGeoOverlayUpdated :: overlayIdentifier = " + overlayIdentifier +
						"; ignoring updated as new data is the same as old");
				return;
			}
			collectionsMap.put(overlayIdentifier, collection);

			Map<String, GeoOverlayItemsCollection> itemsCollectionMap = itemCollections.get(dataType);
			if (null == itemsCollectionMap)
			{
				itemsCollectionMap = new HashMap<String, GeoOverlayItemsCollection>();
				itemCollections.put(dataType, itemsCollectionMap);
			}

			// A null collection stores a null entry rather than removing the key; renderTile skips
			// null entries.
			itemsCollectionMap.put(overlayIdentifier, null != collection ? collection.toItemsCollection() : null);
		}
		finally
		{
			collectionsLock.writeLock().unlock();
		}

		//
		// Clear cached images so they will be regenerated using new data
		//

		scheduleClear();
	}

	@Override
	public void enableLayer()
	{
		super.enableLayer();
		overlayLayer.enableLayer();
	}

	@Override
	public void onEnabledChanged(final boolean currentState)
	{
		super.onEnabledChanged(currentState);
		overlayLayer.onEnabledChanged(currentState);
	}

	@Override
	public void onGeoOverlayRemoved(final GeoDataType dataType, final String overlayIdentifier)
	{
		// Removal reuses the update path with null data, which also schedules a clear.
		onGeoOverlayUpdated(dataType, overlayIdentifier, null);
	}

	@Override
	public boolean onMapClick(final LatLng point, final LatLngBounds region)
	{
		MapLog.debug(this.simpleName, "onMapClick :: point = " + point + "; region = " + region);

		try
		{
			itemsLock.readLock().lock();

			if (renderedItems.isEmpty())
			{
				return false;
			}

			// Without a laid-out width or a valid listener there is no viewport to project clicks
			// into.
			if (width <= 0 || listener == null || !listener.isValid())
			{
				return false;
			}

			boolean processed = false;

			// The projection comes from a pool and is returned at the end of this method; the
			// early returns above happen before it is taken.
			final ViewportProjection projection = MercatorProjection.projectionPool.getInstance();
			projection.setViewport(width, listener.getVisibleRegion());

			final List<GeoOverlayItem> processedItems = new LinkedList<GeoOverlayItem>();
			// Starting threshold is the square of half the tap region's latitude span; a span of
			// 0.02 degrees gives 0.0001, and shape distances must fall below it.
			double bestItemDistance = Math.pow((region.northeast.latitude - region.southwest.latitude) / 2, 2);

			for (final GeoOverlayItem item : renderedItems)
			{
				if (!item.isClickable())
				{
					continue;
				}

				//
				//  An item closer to the point than the best so far goes first and sets the new best distance
				//
				if (item.hasShape())
				{
					// A shaped item closer than the best so far goes to the front, lowers the
					// threshold and skips the hit test; one that is not closer still falls through
					// to hitTest and, if hit, joins the end.
					final double distance = item.getShape().distanceTo(point);

					if (distance < bestItemDistance && distance != Double.POSITIVE_INFINITY)
					{
						bestItemDistance = distance;
						processedItems.add(0, item);
						continue;
					}
				}

				if (item.hitTest(point, region, projection, listener.getTilesZoom(), context))
				{
					processedItems.add(item);
				}
			}

			if (!processedItems.isEmpty())
			{
				//
				// Keep the nearest item of a cluster, or only items of the first item's type
				//
				final GeoOverlayItem item = processedItems.get(0);

				// A cluster at the front is replaced by its single member nearest the tap.
				if (item.isCluster())
				{
					processedItems.clear();
					processedItems.add(item.getCluster().findNearest(point));
				}
				else
				{
					Iterator<GeoOverlayItem> it = processedItems.iterator();

					while (it.hasNext())
					{
						final GeoOverlayItem tmpItem = it.next();

						// Items not instances of the first item's class are dropped; if an
						// earthquake leads, hit storm cells are removed, while subclasses of the
						// leading class stay.
						if (!item.getClass().isInstance(tmpItem))
						{
							it.remove();
						}
					}
				}

				overlayHost.showItemsInfo(processedItems, point);

				processed = true;
			}

			// Returns the projection to its pool before leaving.
			projection.release();

			return processed;
		}
		finally
		{
			itemsLock.readLock().unlock();
		}
	}

	@Override
	public void onCreate(final OverlayHost host)
	{
		super.onCreate(host);

		overlayLayer.onCreate(host);

		overlayLayer.setZIndex(getZIndex());
		overlayLayer.setVisible(isVisible());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		overlayLayer.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		overlayLayer.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		overlayLayer.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		// The tile layer writes its state into the bundle before the overlay's own state.
		overlayLayer.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		overlayLayer.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		overlayLayer.onStop();
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		overlayLayer.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void setVisible(final boolean visible)
	{
		super.setVisible(visible);
		overlayLayer.setVisible(visible);
	}

	@Override
	public void setZIndex(final float index)
	{
		super.setZIndex(index);
		overlayLayer.setZIndex(index);
	}

	@Override
	public void removeGeoOverlay(final GeoDataType dataType, final String overlayIdentifier)
	{
		// Goes through the removal path, storing a null collection for the identifier and
		// scheduling a clear.
		onGeoOverlayRemoved(dataType, overlayIdentifier);
	}

	@Override
	public void setLayerState(final LayerState currentState)
	{
		super.setLayerState(currentState);
		overlayLayer.setLayerState(currentState);
	}

	@Override
	public void refresh()
	{
		super.refresh();
		overlayLayer.refresh();
	}

	/**
	 * Produces tile bitmaps from itemCollections; each type is read under collectionsLock's read
	 * lock while drawItems briefly takes itemsLock's write lock per drawn item.
	 */
	private class OverlayTileRenderer extends AsyncTileProvider
	{
		OverlayTileRenderer(String logName)
		{
			super(logName);
		}

		/**
		 * Draws items of one type class by class in itemClasses order, so every item of the first
		 * class is painted before any of the next; only items visible in the tile's bounds are
		 * drawn and recorded for click testing. Cancellation is checked before each class and each
		 * item.
		 */
		private void drawItems(final TileInfo tileInfo,
		                       final ViewportProjection projection,
		                       final Cancelable cancelable,
		                       final Canvas canvas,
		                       final List<GeoOverlayItem> items,
		                       final GeoDataType dataType,
		                       final double screenK)
		{
			if (cancelable.isCanceled() || null == items)
			{
				return;
			}

			final LatLngBounds bounds = tileInfo.getBounds();

			for (final Class<?> aClass : itemClasses.get(dataType))
			{
				if (cancelable.isCanceled())
				{
					break;
				}

				for (final GeoOverlayItem item : items)
				{
					if (cancelable.isCanceled())
					{
						break;
					}

					if (aClass.isInstance(item.getData()))
					{
						if (item.isVisibleIn(bounds, projection, tileInfo.getZoom(), context))
						{
							item.draw(tileInfo.getZoom(), projection, cancelable, canvas, screenK, layerManager, context);

							try
							{
								// The write lock is held only for the add, not for the draw call.
								itemsLock.writeLock().lock();
								renderedItems.add(item);
							}
							finally
							{
								itemsLock.writeLock().unlock();
							}
						}
					}
				}
			}
		}

		@Override
		protected Bitmap renderTile(final TileInfo tileInfo,
		                            final ViewportProjection projection,
		                            final Cancelable cancelable)
		{
			Bitmap srcImage = null;

			Bitmap image = null;

			Canvas offscreenCanvas = null;

			if (!cancelable.isCanceled())
			{
				// The bitmap is always 380 pixels square; screenK scales tile coordinates to it,
				// so a 256-pixel tile gives 380/256, about 1.484.
				final int width = 380;
				final int height = 380;
				final double screenK = 380.0 / tileInfo.getTileSize();
				srcImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				srcImage.eraseColor(Color.TRANSPARENT);
				offscreenCanvas = new Canvas(srcImage);

				final PointF pixelOffset = tileInfo.getScreenPoint();
				// Moves the tile's screen origin to the bitmap's corner; a screen point of (512,
				// 256) with a 256-pixel tile translates by (-760, -380).
				offscreenCanvas.translate((float)(-pixelOffset.x * screenK), (float)(-pixelOffset.y * screenK));

				final int mapOverlayZoom = tileInfo.getZoom();
				// The type visibility check uses the real zoom, while zoom-indexed lookups use the
				// zoom capped at 15.
				final int correctZoom = GeoDataOverlay.clampZoomLevel(mapOverlayZoom);

				if (!cancelable.isCanceled())
				{
					for (final GeoDataType dataType : drawOrder)
					{
						if (cancelable.isCanceled())
						{
							break;
						}
						if (dataType.isVisibleAtZoom(mapOverlayZoom))
						{
							try
							{
								// Locking per type lets updates slip in between types instead of
								// waiting for the whole tile.
								collectionsLock.readLock().lock();

								final Map<String, GeoOverlayItemsCollection> itemsMap = itemCollections.get(dataType);

								if (null != itemsMap)
								{
									final Set<String> keys = itemsMap.keySet();

									for (final String key : keys)
									{
										if (cancelable.isCanceled())
										{
											break;
										}
										final GeoOverlayItemsCollection collection = itemsMap.get(key);

										if (null != collection)
										{
											final List<GeoOverlayItem> items;
											// Zoom-dependent collections give a per-zoom item
											// list; others give all their items whatever the zoom.
											if (collection.isZoomDependent())
											{
												items = collection.getZoomIndex().getItemsForZoom(correctZoom);
											}
											else
											{
												items = collection.getItems();
											}

											drawItems(tileInfo, projection, cancelable, offscreenCanvas, items, dataType, screenK);
										}
									}
								}
							}
							finally
							{
								collectionsLock.readLock().unlock();
							}
						}
					}
				}
			}

			// Cancellation at any point before this check yields null, recycling the bitmap if one
			// was made.
			if (srcImage != null && cancelable.isCanceled())
			{
				srcImage.recycle();
			}
			else
			{
				image = srcImage;
			}

			return image;
		}
	}

	/**
	 * Handles the clear message posted by scheduleClear; any other message code is logged and left
	 * unconsumed.
	 */
	private class ClearCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(final Message message)
		{
			final boolean consumed;

			switch (message.what)
			{
				case 1:
					MapLog.debug(simpleName, "handleMessage :: clearing GEO data image");
					GeoDataOverlay.this.clear();
					consumed = true;
					break;
				default:
					consumed = false;
					MapLog.debug(simpleName, "handleMessage :: unknown message [" + message.what + "]");
			}

			return consumed;
		}
	}
}
