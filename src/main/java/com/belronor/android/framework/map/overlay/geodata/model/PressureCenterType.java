package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.calrelin.res.Colors;
import app.calrelin.res.Dimens;

/**
 * Kinds of pressure centers, drawn on the map as their letter in their colour.
 */
public enum PressureCenterType
{
	HIGH("H", Colors.pressure_center_high_type_color),
	LOW("L", Colors.pressure_center_low_type_color);

	/**
	 * Below this zoom the letters are drawn at three quarters of their size.
	 */
	private static final double FULL_SIZE_ZOOM = 4;

	@NonNull
	private final String label;
	private final int colorResource;

	PressureCenterType(@NonNull final String label, final int colorResource)
	{
		this.label = label;
		this.colorResource = colorResource;
	}

	@NonNull
	public String getLabel()
	{
		return label;
	}

	public int getColor(@NonNull final Context context)
	{
		return ContextCompat.getColor(context, colorResource);
	}

	/**
	 * Sets the paint up to draw the letter centred on its point at the zoom: colour, bold text of
	 * the overlay text size and a shadow that keeps it readable on any map.
	 */
	public void applyStyle(@NonNull final Paint paint, final double zoom, @NonNull final Context context)
	{
		final Resources resources = context.getResources();
		final float size = resources.getDimension(Dimens.pressure_center_overlay_text_size);
		final float shadowDelta = resources.getDimension(Dimens.pressure_center_overlay_text_shadow_delta);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getColor(context));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Only the horizontal centring is done here; the drawer shifts the baseline for the
		// vertical centring.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(zoom < FULL_SIZE_ZOOM ? size * 0.75f : size);
		// The same delta on both axes offsets the shadow diagonally.
		paint.setShadowLayer(resources.getDimension(Dimens.pressure_center_overlay_text_shadow_radius), shadowDelta, shadowDelta,
				ContextCompat.getColor(context, Colors.pressure_center_overlay_text_shadow_color));
	}
}
