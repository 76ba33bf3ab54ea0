/*
 * Draws a radar sweep on the Google map: a ground-overlay arm pinned at the radar site, which a
 * Handler turns step by step, and a square range image centred on the same site. Settings
 * callbacks from the RadarController decide which of the two overlays exist. Camera changes remove
 * both outside zoom 4 to 16. Lifecycle, activation and focus hooks start or stop the rotation
 * messages. The arm angle and a pending camera-animation flag are kept across the saved-instance
 * Bundle, and the arm is always kept a tiny step above the range image in z order.
 */
package com.belronor.android.framework.map.overlayrender;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.MapLog;
import com.belronor.android.framework.map.radar.GridType;
import com.belronor.android.framework.map.radar.LayerPlaybackMode;
import com.belronor.android.framework.map.radar.MapEventListener;
import com.belronor.android.framework.map.radar.MapLayer;
import com.belronor.android.framework.map.radar.RadarConfig;
import com.belronor.android.framework.map.radar.RadarController;

import app.calrelin.res.Drawables;
import app.map.util.BitmapUtils;
import app.map.util.GeoUtils;

class SweepingRadarOverlay extends MapOverlay implements MapEventListener {
	
    /**
     * Keys are prefixed with the class name so they do not clash with other keys written to the
     * same Bundle.
     */
    private static final String ANIMATE_STATE_KEY = SweepingRadarOverlay.class.getSimpleName() + "_is_animate_to_sweeping_radar_position";
    private static final String ARM_ANGLE_KEY = SweepingRadarOverlay.class.getSimpleName() + "_sweeping_arm_angle";

    /**
     * Both message codes share rotationHandler's queue, so removing one kind leaves the other kind
     * still queued.
     */
    private static final int ROTATE_SWEEPING_ARM = 1;
    private static final int ANIMATE_TO_SWEEPING_RADAR_POSITION = 2;

    private static final int ANIMATED_RASTER_OVERLAY_MIN_ZOOM_LEVEL = 4;
    private static final int ANIMATED_RASTER_OVERLAY_MAX_ZOOM_LEVEL = 16;

    private static final float Z_INDEX_APPROX_PRECISION = 0.0001f;
    /**
     * The range image side is 2.01 times the range radius, slightly more than the diameter; for
     * example, a 50000 m range gives an int side of 100500 m.
     */
    private static final float ANIMATION_BIG_RAW_SCALE_FACTOR = 2.01f;

    private float armAngle = 0;

    /**
     * The arm drawable's height divided by its width, so the arm keeps its proportions at any
     * radius.
     */
    private final float armAspectRatio;
    
    private boolean sweepingEnabled;

    /**
     * Set when an attach happens before a complete layer is known, so the camera move to the radar
     * area can be requested later; cleared once animateToRadarPosition starts the animation.
     */
    private boolean pendingAnimation;

    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * creates this overlay. Each rotation step schedules the next one before moving the arm, so
     * the chain runs until stopArmRotation removes the queued message.
     */
    private final Handler rotationHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each step waits the rotation period divided by 180; for a 3600 ms period that is
                // 20 ms, and 180 steps of 2 degrees give 360.
                case ROTATE_SWEEPING_ARM:
                    // One full turn per rotation period, 2 degrees per step
                    rotationHandler.sendEmptyMessageDelayed(ROTATE_SWEEPING_ARM, currentLayer.getStyle()
                            .getSpeedInMillis() / 180);
                    armAngle += 2;
                    // Keeps the bearing from 0 up to below 360; 358 plus 2 wraps to 0.
                    if (armAngle >= 360) {
                        armAngle -= 360;
                    }
                    // Rotation can run while no arm exists, for example when markDetached restarts
                    // it after a zoom change removed the arm, so the bearing is only pushed to an
                    // existing overlay.
                    if(null != armOverlay) {
                        armOverlay.setBearing(armAngle);
                    }
                    break;
                case ANIMATE_TO_SWEEPING_RADAR_POSITION:
                    animateToRadarPosition();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

	private MapLayer currentLayer;

    private GridType armSettings;

    private GroundOverlay armOverlay;

    private GroundOverlay radarOverlay;

	private final RadarController settingsManager;
    
	SweepingRadarOverlay(Context context, LayerManager layerManager) {
		super(context);
		settingsManager = layerManager.getSetting(RadarController.class);
        BitmapFactory.Options armOptions = BitmapUtils.decodeBounds(this.context.getResources(),
                Drawables.sweeping_arm_white_40_perc);
        // The ratio comes from outHeight and outWidth and stays fixed for the object's life; for
        // example, a drawable 400 wide and 100 high gives 0.25.
        armAspectRatio = (float)armOptions.outHeight / armOptions.outWidth;

	}
	
	/**
	 * markDetached starts the arm rotation and markAttached stops it; startArmRotation itself only
	 * posts while the attached flag is false.
	 */
	@Override
	protected void markDetached() {
		super.markDetached();
		startArmRotation();
	}

	@Override
	protected void attach() {
		super.attach();
        // Registers for radar settings, so settings callbacks can create the overlays;
        // resumePendingAnimation then either posts the camera move or marks it as pending.
        settingsManager.setListener(this);
        startArmRotation();
        resumePendingAnimation();
	}
	
	@Override
	protected void detachFromHost() {
		super.detachFromHost();
        settingsManager.removeListener(this);
        stopArmRotation();
        // Also drops any queued camera animation or its retry, so the map is not moved after
        // detaching.
        rotationHandler.removeMessages(ANIMATE_TO_SWEEPING_RADAR_POSITION);
	}
	
	@Override
    protected void markAttached() {
		super.markAttached();
        stopArmRotation();
    }
	
	@Override
	public void onRasterLayerSettingsChanged(RadarConfig rasterLayerSettings) {
		MapLog.debug(simpleName, "onRasterLayerSettingsChanged :: rasterLayerSettings = " + rasterLayerSettings);
        MapLayer layer = rasterLayerSettings.getLayer();
        MapLayer oldLayer = currentLayer;
        // In effect this is true whenever a different instance arrives, including null against
        // non-null; the same instance gives false.
        boolean layerChanged = ((oldLayer != null) && !oldLayer.equals(layer)) || (currentLayer != layer);
        boolean layerIsComplete = (layer != null) && layer.isComplete();
        GridType newSettings = rasterLayerSettings.getGridType();
        boolean needUpdateArmOverlay = armSettings != newSettings;
        // Looping playback shows no sweep, so in that mode the arm is removed and sweepingEnabled
        // stays false.
        boolean isAnimationSet = LayerPlaybackMode.LOOPING == rasterLayerSettings.getDisplayMode();
        sweepingEnabled = layerIsComplete && !isAnimationSet;
        // currentLayer is only replaced in this branch; when the branch is skipped, layer is the
        // same instance already held.
        if (!layerIsComplete || layerChanged || isAnimationSet) {
            removeArmOverlay();
            currentLayer = layer;
		}
		// The range image depends on both the layer and the grid type, so a change to either one
		// rebuilds it with the new armSettings.
		if (!layerIsComplete || layerChanged || needUpdateArmOverlay) {
            removeRadarOverlay();
            armSettings = newSettings;
		}
		if (sweepingEnabled) {
            addArmOverlay();
		}
		// The range overlay is added when the layer or the grid type changed; addRadarOverlay also
		// returns early when a range overlay already exists.
		if (layerIsComplete && (layerChanged || needUpdateArmOverlay)) {
			addRadarOverlay();
		}
	}
	
	private void addArmOverlay() {
		// Checked again here because onCameraChanged calls this method directly; an existing arm
		// is kept as it is.
		if (null == armOverlay && sweepingEnabled) {
			final Resources resources = context.getResources();
			final int radius = currentLayer.getRange().getLengthInMeters();
			final GoogleMap map = overlayHost.getMap();

			// Anchor (0, 1) pins the image's bottom-left corner on the radar site, and the bearing
			// turns the image clockwise around that anchor, so the arm sweeps around the site. The
			// width is the range in metres and the height follows the drawable's ratio; for
			// example, 100000 m with ratio 0.25 gives 25000 m. The layer's opacity value is passed
			// as transparency, and its priority value is passed as the tint colour.
			armOverlay = map.addGroundOverlay(new GroundOverlayOptions().anchor(0.f, 1.f)
					.position(currentLayer.getLocation(), (float)radius, armAspectRatio * radius)
                    .image(createArmDescriptor(resources, currentLayer.getPriority()))
                    .transparency(currentLayer.getOpacity()).zIndex(adjustZIndex(getZIndex()))
                    .bearing(armAngle));
			// Rotation starts only if the conditions checked in startArmRotation hold.
			startArmRotation();
		}
	}
	
	private void addRadarOverlay(){
		// Without a grid type in armSettings there is no image to show, so nothing is added; an
		// existing range image is kept.
		if (null == radarOverlay && null != armSettings){
            final GoogleMap map = overlayHost.getMap();
            final int radarOverlayESize = (int)(currentLayer.getRange().getLengthInMeters() * ANIMATION_BIG_RAW_SCALE_FACTOR);
			// The centred anchor with equal width and height puts the square over the radar site;
			// it uses the plain z index, so the arm stays above it.
			radarOverlay  = map.addGroundOverlay((new GroundOverlayOptions().anchor(0.5f, 0.5f)
                    .position(currentLayer.getLocation(), radarOverlayESize, radarOverlayESize)
                    .image(BitmapDescriptorFactory.fromResource(armSettings.getLabelResId())).zIndex(getZIndex())));
        }
	}
	
	private void removeArmOverlay() {
		// Rotation is stopped first, so no queued step keeps turning an arm that is being removed.
		stopArmRotation();
		if (null != armOverlay) {
			armOverlay.remove();
			armOverlay = null;
		}
	}
	
	private void removeRadarOverlay(){
		if (null != radarOverlay) {
			radarOverlay.remove();
			radarOverlay = null;
		}
	}
	
	private void startArmRotation() {
		MapLog.debug(simpleName, "startSweepingArmRotationIfNecessary :: mRenderingSuspended = "
				+ attached + "; mCurrentLayer = " + currentLayer);
		// Posts a first step only when none is queued, so repeated calls never start a second
		// chain that would double the sweep speed.
		if (!attached && null != currentLayer && currentLayer.isComplete() && !rotationHandler.hasMessages(ROTATE_SWEEPING_ARM)) {
			rotationHandler.sendEmptyMessage(ROTATE_SWEEPING_ARM);
		}
	}
	
	private void stopArmRotation() {
		if (rotationHandler.hasMessages(ROTATE_SWEEPING_ARM)) {
			rotationHandler.removeMessages(ROTATE_SWEEPING_ARM);
		}
	}
	
	@Override
	public void onCameraChanged(MapCameraPosition cameraPosition) {
		super.onCameraChanged(cameraPosition);
		if (null != currentLayer && currentLayer.isComplete()) {
			int currentZoom = cameraPosition.getZoom();
			// Below zoom 4, above zoom 16, or at an opacity of 1 or more (full transparency for
			// the arm), both overlays are removed; otherwise both are re-added, and each add
			// method does nothing when its overlay already exists.
			if (currentZoom < ANIMATED_RASTER_OVERLAY_MIN_ZOOM_LEVEL || currentZoom > ANIMATED_RASTER_OVERLAY_MAX_ZOOM_LEVEL || currentLayer.getOpacity() >= 1.f) {
				removeArmOverlay();
				removeRadarOverlay();
			} else {
				addArmOverlay();
				addRadarOverlay();
			}
		}
	}
	
	@Override
	public void onActivationChanged(boolean activated) {
		super.onActivationChanged(activated);
		// Activation leads to markDetached, so the arm keeps turning while active; deactivation
		// stops the rotation.
		if (activated) {
			markDetached();
		} else {
			markAttached();
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The bearing is restored, so the next arm starts where the saved one stopped; missing
		// keys give false and 0.
		pendingAnimation = savedInstanceState.getBoolean(ANIMATE_STATE_KEY);
		armAngle = savedInstanceState.getFloat(ARM_ANGLE_KEY);
	}
	
	@Override
	public void onDestroy() {
        removeArmOverlay();
        removeRadarOverlay();
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(ANIMATE_STATE_KEY, pendingAnimation);
		outState.putFloat(ARM_ANGLE_KEY, armAngle);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			markDetached();
		} else {
			markAttached();
		}
	}

    private void animateToRadarPosition() {
        MapLog.debug(simpleName, "amimateToSweepingRadarPosition");
        if (null != currentLayer && null != currentLayer.getRange()) {
            final LatLng layerLocation = currentLayer.getLocation();
            final int layerRangeRadius = currentLayer.getRange().getLengthInMeters();

            // newLatLngBounds with only a padding needs the map view to have a size, so the call
            // waits until width and height are both non-zero.
            if (width != 0 && height != 0) {
                final GoogleMap map = overlayHost.getMap();
                // The bounds span the two points offset by plus and minus the range radius from
                // the radar site, which covers the whole sweep area.
                LatLngBounds radarBounds = LatLngBounds.builder()
                        .include(GeoUtils.offsetLatLng(layerLocation, layerRangeRadius, layerRangeRadius))
                        .include(GeoUtils.offsetLatLng(layerLocation, -layerRangeRadius, -layerRangeRadius))
                        .build();

                // Uses zero padding and a 200 ms animation; the flag is cleared as soon as the
                // animation is requested.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(radarBounds, 0), 200, null);
                pendingAnimation = false;
            } else {
                // Map has no size yet, retry later
                rotationHandler.sendEmptyMessageDelayed(ANIMATE_TO_SWEEPING_RADAR_POSITION, 200);
            }
        }
    }
    
    @Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (null != armOverlay){
			armOverlay.setVisible(visible);
		}
		if (null != radarOverlay){
			radarOverlay.setVisible(visible);
		}
	}

    private void resumePendingAnimation() {
        // With no complete layer yet, the animation is only marked as pending and is left for a
        // later attach.
        if (null != currentLayer && currentLayer.isComplete()) {
            if (pendingAnimation) {
                rotationHandler.sendEmptyMessage(ANIMATE_TO_SWEEPING_RADAR_POSITION);
            }
        } else {
            pendingAnimation = true;
        }
    }

    private static float adjustZIndex(float zIndex) {
        // Adds 0.0001, so the arm sits just above the range image and stays well below the next
        // whole-number default; for example, 4 becomes 4.0001.
        return zIndex + Z_INDEX_APPROX_PRECISION;
    }

    private static BitmapDescriptor createArmDescriptor(Resources resources, int color) {
        BitmapDescriptor result;
	    // White needs no tint, so the drawable is used directly. Other colours redraw it through a
	    // SRC_IN colour filter, which keeps the arm's alpha shape and replaces its colour.
	    if (color == Color.WHITE) {
	        result = BitmapDescriptorFactory.fromResource(Drawables.sweeping_arm_white_40_perc);
        } else {
            Bitmap armBitmap = BitmapFactory.decodeResource(resources, Drawables.sweeping_arm_white_40_perc);
            Paint paint = new Paint();
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(colorFilter);
            Bitmap tintedArmBitmap = Bitmap.createBitmap(armBitmap.getWidth(), armBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tintedArmBitmap);
            canvas.drawBitmap(armBitmap, 0, 0, paint);
            result = BitmapDescriptorFactory.fromBitmap(tintedArmBitmap);
        }
        return result;
    }

    @Override
    public void setZIndex(float zIndex) {
        super.setZIndex(zIndex);
        if (null != armOverlay) {
            // Keeps the same small offset the arm got at creation.
            armOverlay.setZIndex(adjustZIndex(zIndex));
        }
        if (null != radarOverlay) {
            radarOverlay.setZIndex(zIndex);
        }
    }
    
    @Override
	public void onCreate(OverlayHost host) {
		super.onCreate(host);
	}
}
