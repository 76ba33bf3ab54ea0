/*
 * Puts a TileLayerListener on the map as a Google Maps tile overlay and passes the overlay's
 * lifecycle on to it. onCreate adds the tile overlay with the current z index and visibility.
 * attach and detachFromHost start and stop the provider, markDetached and markAttached resume and
 * pause it, and camera changes ask it for new tiles. A clear requested while the attached flag is
 * set is held until the next resume.
 */
package com.belronor.android.framework.map.overlayrender;

import android.content.Context;

import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.belronor.android.framework.map.util.MapLog;

class TileProviderLayer extends MapOverlay {
	
    private TileOverlay tileOverlay;

    /**
     * Set by clear() while the attached flag is true; resumeTiles runs the held clear and resets
     * the flag.
     */
    private boolean clearPending;
    
	private final TileLayerListener tileProvider;

	TileProviderLayer(Context context, TileLayerListener tileProvider) {
		super(context);
		this.tileProvider = tileProvider;
	}
	
    private void resumeTiles(){
    	if (null != tileProvider){
			tileProvider.onResume();
            if (clearPending) {
                clear();
                clearPending = false;
            }
    	}
    }
    
    private void pauseTiles(){
    	if (null != tileProvider){
			tileProvider.onPause();
		}
    }
    
    private void refreshTiles(){
    	// Skips updates until the view has a positive width and the base class's listener holds a
    	// valid camera position.
    	if (null != tileProvider && width > 0) {
    		MapCameraPosition cameraPosition = listener;
			if (null != cameraPosition && cameraPosition.isValid()) {
				tileProvider.updateTiles(cameraPosition, width);
			}
    	}
    }
	
	@Override
    protected void markDetached() {
    	super.markDetached();
    	resumeTiles();
    }
    
	@Override
	protected void attach() {
		super.attach();
		if (null != tileProvider){
			tileProvider.onStart();
		}
	}
	
	@Override
	protected void detachFromHost() {
		super.detachFromHost();
		if (null != tileProvider){
			tileProvider.onStop();
		}
	}

	@Override
    protected void markAttached() {
    	super.markAttached();
    	pauseTiles();
    }
	
	@Override
	public void clear() {
		super.clear();
		if (attached) {
			// Deferred until rendering resumes
			clearPending = true;
		} else {
			if (null != tileProvider){
				tileProvider.clear();
			}
			// Also drops the map's cached tiles, so the provider is asked for them again.
			if (null != tileOverlay){
				tileOverlay.clearTileCache();
			}
		}
	}
	
	@Override
	public void onCameraChanged(MapCameraPosition cameraPosition) {
		super.onCameraChanged(cameraPosition);
		refreshTiles();
	}
		
	@Override
	public void onDestroy() {
		if (null != tileProvider) {
			tileProvider.onDestroy();
			// The tile overlay only exists when a provider was given, so it is removed inside this
			// check.
			if (null != tileOverlay) {
				tileOverlay.remove();
				tileOverlay = null;
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (null != tileOverlay) {
			tileOverlay.setVisible(visible);
		} else {
			MapLog.warn(simpleName, "setVisible :: visible = " + visible + "; mTileOverlay = null");
		}
	}
	
	@Override
	public void setZIndex(float zIndex) {
		super.setZIndex(zIndex);
		if (null != tileOverlay) {
			tileOverlay.setZIndex(zIndex);
		} else {
			MapLog.warn(simpleName, "setZIndex :: zIndex = " + zIndex +  "; mTileOverlay null");
		}
	}
	
	@Override
	public void onCreate(OverlayHost host) {
		super.onCreate(host);
		if (null != tileProvider){
			tileProvider.onCreate();
			// Uses the z index and visibility set before creation, because the setters only log a
			// warning while tileOverlay is null.
			tileOverlay = overlayHost.getMap().addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(getZIndex()).visible(isVisible()));
		} else {
			MapLog.warn(simpleName, "onCreate :: mTileProvider null");
		}
	}
	
}
