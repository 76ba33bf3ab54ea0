package com.belronor.android.framework.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * {@link SeekBar} implementation with state controlled by {@link #setHandleTouch(boolean)} flag, which allows to prevent
 * widget touch and trackball handling and to mark such touches as done.
 *
 */
public class ControllableSeekBar extends SeekBar {

	private boolean touchEnabled = true;

	public ControllableSeekBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		// Returning true without calling super marks the event as handled but ignores it.
		return touchEnabled ? super.dispatchTouchEvent(event) : true;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return touchEnabled ? super.onTouchEvent(event) : true;
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent event) {
		return touchEnabled ? super.onTrackballEvent(event) : true;
	}

	public void setHandleTouch(final boolean handleTouch) {
		this.touchEnabled = handleTouch;
	}

}
