/*
 * Shows raster radar data by handing the work to one inner RasterLayer whose kind follows the
 * playback mode: looping uses an AsyncRasterLayer backed by a five-thread pool, and other modes
 * use a SyncRasterLayer. While attached, it listens to the raster layer manager and the
 * RadarController, and passes lifecycle, state, visibility and z index calls on to the current
 * inner layer. The latest settings and tile frame are cached, so a replacement layer can be
 * brought up to date at once. The executor and a pool of reusable TileDescriptor objects are
 * created in onCreate and released in onDestroy.
 */
package com.belronor.android.framework.map.overlayrender;

import android.content.Context;
import android.os.Bundle;

import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayer;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerListener;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerManager;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerFrameState;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterTile;
import com.belronor.android.framework.map.overlay.rasterlayer.TilesFrameListener;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.MapLog;
import com.belronor.android.framework.map.radar.LayerPlaybackMode;
import com.belronor.android.framework.map.radar.MapEventListener;
import com.belronor.android.framework.map.radar.RadarConfig;
import com.belronor.android.framework.map.radar.RadarController;

import app.map.util.pool.ObjectPool;
import app.map.util.pool.ObjectPools;
import app.map.util.pool.PoolObjectFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

class TiledRasterOverlay extends MapOverlay implements RasterLayerListener, TilesFrameListener, MapEventListener{
	
    private RasterLayer rasterLayer;
	
	private final RadarController settingsManager;

    /**
     * Null until the first settings arrive; a change in this value is what triggers building a new
     * inner layer.
     */
    private LayerPlaybackMode displayMode;

    /**
     * The last non-null settings, replayed into an inner layer that onCreate rebuilds.
     */
    private RadarConfig lastSettings;

    private final RasterLayerManager rasterLayerManager;

    /**
     * Tells the pool how to make a descriptor and how to clear one that is being recycled.
     */
    private static class DescriptorPoolFactory implements PoolObjectFactory<TileDescriptor> {

        @Override
        public String getPoolName() {
            return "WSIMapTileDescriptorImplInstancesPool";
        }

        @Override
        public TileDescriptor create() {
            return new TileDescriptor();
        }

        @Override
        public void recycle(TileDescriptor tile) {
            tile.reset();
        }

    }

    private final PoolObjectFactory<TileDescriptor> descriptorFactory = new DescriptorPoolFactory();

    private ObjectPool<TileDescriptor> descriptorPool;

    /**
     * The latest tile frame from the manager, replayed into any newly built inner layer.
     */
    private RasterLayerFrameState tilesFrame;

    private ThreadPoolExecutor executor;

    TiledRasterOverlay(Context context, RasterLayerManager rasterLayerManager,
			LayerManager layerManager) {
		super(context);
		this.rasterLayerManager = rasterLayerManager;
		this.settingsManager = layerManager.getSetting(RadarController.class);
	}
	
	@Override
	protected void attach() {
		super.attach();
		rasterLayerManager.addListener(this);
		rasterLayerManager.addTilesListener(this);
		settingsManager.setListener(this);
	}
	
	@Override
	protected void detachFromHost() {
		super.detachFromHost();
		settingsManager.removeListener(this);
		rasterLayerManager.removeListener(this);
		rasterLayerManager.removeTilesListener(this);
	}
	
	@Override
	public void onRasterLayerSettingsChanged(RadarConfig rasterLayerSettings) {
		if (null != rasterLayerSettings) {
			lastSettings = rasterLayerSettings;
			LayerPlaybackMode newDisplayMode = rasterLayerSettings.getDisplayMode();
			// On the first call displayMode is null, so any non-null mode builds the first inner
			// layer.
			if (displayMode != newDisplayMode) {
				MapLog.debug(simpleName, "onRasterLayerSettingsChanged :: changing raster layer data display mode to ["
						+ newDisplayMode.name() + "]");
				// The old layer is paused, stopped and destroyed, the reverse of its start-up
				// order, before it is replaced.
				if (null != rasterLayer) {
					rasterLayer.onPause();
					rasterLayer.onStop();
					rasterLayer.onDestroy();
				}
				
				switch (newDisplayMode) {
				case LOOPING:
					rasterLayer = new AsyncRasterLayer(context,
							rasterLayerManager, descriptorPool, settingsManager,
							executor);
					break;
				default:
					rasterLayer = new SyncRasterLayer(context,
							rasterLayerManager, descriptorPool, settingsManager);
					break;
				}
				// The new layer gets the current z index and visibility before onCreate, and then
				// goes through create, start and resume at once.
				displayMode = newDisplayMode;
				rasterLayer.setZIndex(getZIndex());
				rasterLayer.setVisible(isVisible());
				rasterLayer.onCreate(overlayHost);
				rasterLayer.onStart();
				rasterLayer.onResume();
				// Replays the cached frame, so the new layer does not have to wait for the next
				// frame change.
				if (null != tilesFrame) {
					rasterLayer.onRasterLayerTilesFrameChanged(tilesFrame);
				}
			}
			
			if(null != rasterLayer){
				// Settings are forwarded on every call, not only when the mode changes.
				rasterLayer.onRasterLayerSettingsChanged(rasterLayerSettings);
			}
		}
	}
	
	@Override
	public void onActiveRasterLayerStateChanged() {
		final RasterLayer rl = rasterLayer;
		if (null != rl) {
			rl.onActiveRasterLayerStateChanged();
		} else {
			MapLog.warn(simpleName, "onActiveRasterLayerStateChanged :: current tiled raster layer overlay is not set");
		}
	}

    @Override
    public void clear() {
        super.clear();
        if (null != rasterLayer) {
            rasterLayer.clear();
        }
    }

	@Override
	public void onRefresh() {
		super.onRefresh();
        if (null != rasterLayer){
        	rasterLayer.onRefresh();
        }
	}

	@Override
	public void onActivationChanged(boolean activated) {
		super.onActivationChanged(activated);
		if (null != rasterLayer) {
			rasterLayer.onActivationChanged(activated);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(null != rasterLayer) {
            rasterLayer.onRestoreInstanceState(savedInstanceState);
        }
	}

	@Override
	public void onDestroy() {
		if(null != rasterLayer) {
            rasterLayer.onDestroy();
            rasterLayer = null;
        }
        // Resources are released after the inner layer is destroyed, so the layer stops using them
        // first. They and the layer are rebuilt in onCreate if this overlay is created again.
        if (null != executor) {
            executor.shutdownNow();
            executor = null;
        }
		if (null != descriptorPool) {
			descriptorPool.release();
			descriptorPool = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(null != rasterLayer) {
            rasterLayer.onPause();
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		if(null != rasterLayer) {
            rasterLayer.onResume();
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(null != rasterLayer) {
            rasterLayer.onSaveInstanceState(outState);
        }
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (null != rasterLayer) {
			rasterLayer.onStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (null != rasterLayer) {
			rasterLayer.onStop();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(null != rasterLayer){
			rasterLayer.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onRasterLayerTilesFrameChanged(RasterLayerFrameState tilesFrame) {
		this.tilesFrame = tilesFrame;
		final RasterLayer rl = rasterLayer;
		if (null != rl) {
			rl.onRasterLayerTilesFrameChanged(tilesFrame);
		} else {
			MapLog.warn(simpleName, "onRasterLayerTilesFrameChanged :: current tiled raster layer overlay is not set");
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		final RasterLayer ol = rasterLayer;
		if (null != ol) {
			ol.setVisible(visible);
		}
	}
	
	@Override
	public void setZIndex(float zIndex) {
		super.setZIndex(zIndex);
		final RasterLayer rl = rasterLayer;
		if (null != rl) {
			rl.setZIndex(zIndex);
		}
	}
	
	@Override
	public void onCreate(OverlayHost host) {
		super.onCreate(host);
		// A shut-down executor cannot take new tasks, so one left behind by onDestroy is replaced;
		// a released pool is replaced in the same way.
		if (null == executor || executor.isShutdown()) {
			executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
		}
		if (null == descriptorPool || descriptorPool.isReleased() ) {
			descriptorPool = ObjectPools.createPool(80, descriptorFactory);
		}
		// After onDestroy the inner layer is null but the mode is kept, so the matching layer is
		// rebuilt here; it only gets onCreate, with the cached frame and settings replayed.
		if (null == rasterLayer && null != displayMode) {
			if (LayerPlaybackMode.LOOPING == displayMode) {
				rasterLayer = new AsyncRasterLayer(context,
						rasterLayerManager, descriptorPool, settingsManager,
						executor);
			} else {
				rasterLayer = new SyncRasterLayer(context,
						rasterLayerManager, descriptorPool, settingsManager);
			}
			rasterLayer.setZIndex(getZIndex());
			rasterLayer.setVisible(isVisible());
			rasterLayer.onCreate(overlayHost);
			if (null != tilesFrame) {
				rasterLayer.onRasterLayerTilesFrameChanged(tilesFrame);
			}
			if (null != lastSettings) {
				rasterLayer.onRasterLayerSettingsChanged(lastSettings);
			}
		} else if (null != rasterLayer){
			rasterLayer.onCreate(overlayHost);
		}
	}
	
	@Override
    public void onReset() {
		super.onReset();
		if (null != rasterLayer){
			rasterLayer.onReset();
		}
	}

    /**
     * A reusable holder for tile coordinates, handed out by the descriptor pool.
     */
    static class TileDescriptor implements RasterTile {

        private int tileX;

        private int tileY;

        private int zoom;

        /**
         * The pool this descriptor came from; it is null on a fresh or reset object, which
         * isInitialized reports as not initialized.
         */
        private ObjectPool<TileDescriptor> pool;

        /**
         * Private, so in the shown code only DescriptorPoolFactory creates instances.
         */
        private TileDescriptor() {
        }

        @Override
        public int getZoom() {
            return zoom;
        }

        @Override
        public int getX() {
            return tileX;
        }

        @Override
        public int getY() {
            return tileY;
        }

        void setX(int x) {
            this.tileX = x;
        }

        void setY(int y) {
            this.tileY = y;
        }

        void setZoom(int zoom) {
            this.zoom = zoom;
        }

        /**
         * Called through the factory's recycle; clearing pool makes isInitialized false until
         * setPool is called again.
         */
        void reset() {
            tileX = 0;
            tileY = 0;
            zoom = 0;
            pool = null;
        }

        void setPool(ObjectPool<TileDescriptor> pool) {
            this.pool = pool;
        }

        @Override
        public boolean isInitialized() {
            return pool != null;
        }

        @Override
        public void release() {
            // Returns the descriptor to its pool unless that pool has already been released, as
            // onDestroy does; a descriptor without a pool is left alone.
            if (pool != null && !pool.isReleased()) {
                pool.freeInstance(this);
            }
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + tileX;
            result = prime * result + tileY;
            result = prime * result + zoom;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Requires an exact class match, so a different RasterTile implementation never equals
            // a descriptor.
            if (getClass() != obj.getClass())
                return false;
            TileDescriptor other = (TileDescriptor)obj;
            if (tileX != other.tileX)
                return false;
            if (tileY != other.tileY)
                return false;
            if (zoom != other.zoom)
                return false;
            return true;
        }

        @Override
        public String toString() {
            return "WSIMapTileDescriptorImpl [mX=" + tileX + ", mY=" + tileY
                    + ", mZoom=" + zoom + "]";
        }
    }
}
