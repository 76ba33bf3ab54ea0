/*
 * Draws two concentric circles around a location, with radii taken from 20 and 50 in the given
 * distance unit. When the zoom is above 7 it also adds a "20" and a "50" text label, built by
 * GroundOverlayBuilder and placed by each circle's radius from the centre. addToMap computes both
 * radii first, because updateCircles and updateLabels read them from fields, then replaces any
 * shapes already drawn. The four map objects are kept in fields so visibility and z-index changes
 * can be applied in place and removeFromMap can remove and clear them; a null field means that
 * object is not on the map.
 */
package com.belronor.android.framework.map.lbo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.units.DistanceUnit;

import app.map.util.Units;

public class CircleLboOverlay extends BaseLboOverlay {

	//
	// Constants.
	//
	private static final Paint paint = new Paint();

	static {
		// One Paint serves every instance and is handed to GroundOverlayBuilder, which changes its
		// colour while drawing; FILL makes each label's rounded box solid.
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		paint.setTextSize(26);
	}

	//
	// Fields.
	//
	private int smallRadius = 0;
	/**
	 * Radii stay 0 until addToMap sets them; both the circles and the label offsets read these
	 * values.
	 */
	private int largeRadius = 0;

	private GroundOverlay smallLabelOverlay = null;
	private GroundOverlay largeLabelOverlay = null;

	private Circle smallCircle = null;
	private Circle largeCircle = null;

	//
	// Methods.
	//

	private void updateCircles(GoogleMap googleMap, LatLng location,
			float lboZIndex, boolean lboVisibility) {
		// Removing the old circles first keeps repeated addToMap calls from leaving earlier
		// circles on the map.
		if (smallCircle != null) {
			smallCircle.remove();
		}

		if (largeCircle != null) {
			largeCircle.remove();
		}

		smallCircle = googleMap.addCircle(buildCircleOptions(location, smallRadius, lboZIndex, lboVisibility));
		largeCircle = googleMap.addCircle(buildCircleOptions(location, largeRadius, lboZIndex, lboVisibility));
	}

	private void updateLabels(Context context, GoogleMap googleMap,
			LatLng location, LayerManager settingsManager, float lboZIndex,
			boolean lboVisibility) {

		if (smallLabelOverlay != null) {
			smallLabelOverlay.remove();
			largeLabelOverlay.remove();
		}

		// Labels are only built when the camera zoom is strictly above 7; at 7 or below no new
		// label is added.
		float curZoom = googleMap.getCameraPosition().zoom;

		if (curZoom > 7) {
			// Both builders draw into this one 100 by 40 bitmap, each erasing it before drawing
			// its own text.
			Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);

			GroundOverlayBuilder sB = new GroundOverlayBuilder();
			sB.setBitmapAndText(bitmap, "20");
			sB.setMap(googleMap);
			sB.setOffset(0, -smallRadius);
			sB.setPosition(location);
			sB.setContextAndPaint(context, paint);

			smallLabelOverlay = sB.build(settingsManager, lboZIndex, lboVisibility);

			GroundOverlayBuilder lB = new GroundOverlayBuilder();
			lB.setBitmapAndText(bitmap, "50");
			lB.setMap(googleMap);
			lB.setOffset(0, -largeRadius);
			lB.setPosition(location);
			lB.setContextAndPaint(context, paint);

			largeLabelOverlay = lB.build(settingsManager, lboZIndex, lboVisibility);
		}
	}

	private CircleOptions buildCircleOptions(LatLng location, int radius,
			float lboZIndex, boolean lboVisibility) {
		return new CircleOptions().center(location).radius(radius)
				.strokeColor(Color.BLACK).strokeWidth(3)
				.zIndex(lboZIndex).visible(lboVisibility);
	}

	/**
	 * Switch order does not matter: MILES and NMI take their own branch and every other unit falls
	 * to default; a null unit throws NullPointerException at the switch.
	 */
	private float convertRadius(DistanceUnit distanceUnit, float l) {
		float result = 0;

		switch (distanceUnit) {
		default:
			result = Units.metersToMillimeters(l);
			break;
		case MILES:
			result = Units.metersToMillimeters(Units.milesToKilometers(l));
			break;
		case NMI:
			result = Units.metersToMillimeters(Units.nauticalMilesToKilometers(l));
			break;
		}

		return result;
	}

	@Override
	public void onLboVisibilityChanged(boolean lboVisibility) {
		super.onLboVisibilityChanged(lboVisibility);
		if (smallCircle != null) {
			smallCircle.setVisible(lboVisibility);
		}
		if (largeCircle != null) {
			largeCircle.setVisible(lboVisibility);
		}
		if (smallLabelOverlay != null) {
			smallLabelOverlay.setVisible(lboVisibility);
		}
		if (largeLabelOverlay != null) {
			largeLabelOverlay.setVisible(lboVisibility);
		}
	}

	@Override
	public void addToMap(Context context, DistanceUnit distanceUnit,
			GoogleMap googleMap, LatLng location, LayerManager settingsManager,
			float lboZIndex, boolean lboVisibility) {
		super.addToMap(context, distanceUnit, googleMap, location, settingsManager, lboZIndex, lboVisibility);
		// The int cast truncates the float result, so a fractional radius loses its fraction, e.g.
		// 20.9 becomes 20.
		smallRadius = (int) convertRadius(distanceUnit, 20);
		largeRadius = (int) convertRadius(distanceUnit, 50);

		updateCircles(googleMap, location, lboZIndex, lboVisibility);

		updateLabels(context, googleMap, location, settingsManager, lboZIndex, lboVisibility);
	}

	@Override
	public void removeFromMap() {
		super.removeFromMap();

		if (smallCircle != null) {
			smallCircle.remove();
			smallCircle = null;
		}

		if (largeCircle != null) {
			largeCircle.remove();
			largeCircle = null;
		}

		if (smallLabelOverlay != null) {
			smallLabelOverlay.remove();
			smallLabelOverlay = null;
		}

		if (largeLabelOverlay != null) {
			largeLabelOverlay.remove();
			largeLabelOverlay = null;
		}
	}

	@Override
	public void onLboZIndexChanged(float lboZIndex) {
		super.onLboZIndexChanged(lboZIndex);
		if (smallCircle != null) {
			smallCircle.setZIndex(lboZIndex);
		}
		if (largeCircle != null) {
			largeCircle.setZIndex(lboZIndex);
		}
		if (smallLabelOverlay != null) {
			smallLabelOverlay.setZIndex(lboZIndex);
		}
		if (largeLabelOverlay != null) {
			largeLabelOverlay.setZIndex(lboZIndex);
		}
	}
}
