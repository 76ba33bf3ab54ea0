/*
 * Draws a text badge centred over the seek bar thumb, on top of the touch-controllable seek bar.
 * Badge colour and size start from app resources, the style attributes may override them, and only
 * then is the bold, centred paint built from them. setBadgeText stores the text and requests a
 * redraw; onDraw paints it after the normal drawing, using the thumb kept by setThumb.
 */
package com.belronor.android.framework.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import app.calrelin.res.Colors;
import app.calrelin.res.Dimens;
import app.resources.StyleableIds;

public class ControllableSeekBarWithBadge extends ControllableSeekBar {

	/**
	 * Field initializers run after the superclass constructor and before the constructor body, so
	 * these resource defaults exist when readStyleAttributes uses them as fallbacks.
	 */
	private int badgeTextColor = ContextCompat.getColor(getContext(), Colors.controllable_seek_bar_with_badge_text_color);
	private float badgeTextSize = getContext().getResources().getDimension(Dimens.controllable_seek_bar_with_badge_text_size);

	private final Rect thumbBounds = new Rect();

	private Drawable thumb;
	private String badgeText;
	private final Paint badgePaint;

	public ControllableSeekBarWithBadge(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		readStyleAttributes(context, attrs);
		badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		badgePaint.setTextAlign(Paint.Align.CENTER);
		badgePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		badgePaint.setColor(badgeTextColor);
		badgePaint.setTextSize(badgeTextSize);
	}

	private void readStyleAttributes(final Context context, final AttributeSet attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ControllableSeekBarWithBadge, 0, 0);
		badgeTextColor = a.getColor(StyleableIds.ControllableSeekBarWithBadge_thumbBadgeTextColor, badgeTextColor);
		badgeTextSize = a.getDimension(StyleableIds.ControllableSeekBarWithBadge_thumbBadgeTextSize, badgeTextSize);
		a.recycle();
	}

	@Override
	protected synchronized void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Null or empty text draws nothing beyond the normal seek bar.
		if (badgeText != null && badgeText.length() != 0) {
			// Save the current canvas state
			canvas.save();
			// Read the thumb bounds to place the badge text over the thumb
			thumb.copyBounds(thumbBounds);
			final int thumbWidth = thumbBounds.right - thumbBounds.left;
			// The badge baseline is 4 pixels above the thumb's bottom; x adds half the thumb width
			// to its left edge, then paddingLeft minus the thumb offset, the shift the seek bar
			// applies when drawing the thumb.
			final int thumbHeight = thumbBounds.bottom - 4;
			final int x = thumbBounds.left + thumbWidth/2 + (getPaddingLeft() - getThumbOffset());
			// Draw the text on the canvas
			canvas.drawText(badgeText, x, thumbHeight, badgePaint);
			// Restore the canvas state before next iteration or drawing
			canvas.restore();
		}
	}

	public void setBadgeText(final String badgeText) {
		this.badgeText = badgeText;
		invalidate();
	}

	// Keep a reference to the thumb so the badge can be drawn over it
	@Override
	public void setThumb(final Drawable thumb) {
		this.thumb = thumb;
		super.setThumb(thumb);
	}

}
