/*
 * Enum-based factory for the map's overlay layers: each constant builds one TileOverlayLayer
 * implementation from the shared managers and supplies its default stacking value. Callers go
 * through createOverlay, which builds the layer with the constant's newOverlay and then applies
 * defaultZIndex, so each new layer starts at raster 1, geo data 2, location 3 or sweeping radar 4.
 */
package com.belronor.android.framework.map.overlayrender;

import android.content.Context;

import com.belronor.android.framework.map.overlay.geodata.GeoDataManager;
import com.belronor.android.framework.map.overlay.location.model.LocationModel;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerManager;
import com.belronor.android.framework.map.util.LayerManager;

/**
 * Each constant receives the full set of managers but passes on only the ones its overlay needs;
 * the rest are ignored.
 */
public enum OverlayType {
	LOCATION_BASED_OVERLAY{
		@Override
		protected TileOverlayLayer newOverlay(Context context,
             RasterLayerManager rasterLayerManager,
             GeoDataManager geoDataManager,
             LocationModel locationModel,
             LayerManager layerManager){
			return new LocationOverlay(context, locationModel, layerManager); 
		}
		
		@Override
		protected float defaultZIndex(){
			return 3;
		}
	},
	GEO_DATA_OVERLAY {
		
		@Override
		protected TileOverlayLayer newOverlay(Context context,
	             RasterLayerManager rasterLayerManager,
	             GeoDataManager geoDataManager,
	             LocationModel locationModel,
	             LayerManager layerManager){
				return new GeoDataOverlay(context, layerManager, geoDataManager); 
			}
		
		@Override
		protected float defaultZIndex(){
			return 2;
		}
	},
	SWEEPING_RADAR_OVERLAY {
		@Override
		protected TileOverlayLayer newOverlay(Context context,
	             RasterLayerManager rasterLayerManager,
	             GeoDataManager geoDataManager,
	             LocationModel locationModel,
	             LayerManager layerManager){
				return new SweepingRadarOverlay(context, layerManager); 
			}
		
		@Override
		protected float defaultZIndex(){
			return 4;
		}
	},
	RASTER_LAYER_OVERLAY {
		
		@Override
		protected TileOverlayLayer newOverlay(Context context,
	             RasterLayerManager rasterLayerManager,
	             GeoDataManager geoDataManager,
	             LocationModel locationModel,
	             LayerManager layerManager){
				return new TiledRasterOverlay(context, rasterLayerManager, layerManager); 
			}
		
		@Override
		protected float defaultZIndex(){
			return 1;
		}
	};

    /**
     * Sets the z index right after construction, so the layer starts in its default order; callers
     * can still change it later through setZIndex.
     */
    public TileOverlayLayer createOverlay(Context context,
			RasterLayerManager rasterLayerManager,
			GeoDataManager geoDataManager,
			LocationModel locationModel,
			LayerManager layerManager){
    	TileOverlayLayer ol = newOverlay(context, rasterLayerManager, geoDataManager, locationModel, layerManager);
    	ol.setZIndex(defaultZIndex());
    	return ol;
    }
    
    /**
     * Must return a non-null layer, because createOverlay calls setZIndex on the result without a
     * null check.
     */
    protected abstract TileOverlayLayer newOverlay(Context context,
			RasterLayerManager rasterLayerManager,
			GeoDataManager geoDataManager,
			LocationModel locationModel,
			LayerManager layerManager);
    /**
     * Only the relative order matters here; the four constants use the distinct values 1 to 4.
     */
    protected abstract float defaultZIndex();
}
