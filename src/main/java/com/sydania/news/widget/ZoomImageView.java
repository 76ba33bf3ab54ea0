package com.sydania.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that zooms with a pinch or a double tap and pans while zoomed; taps are reported to
 * its OnTapListener. While zoomed in, the parent (such as a pager) does not take the touches.
 */
public class ZoomImageView extends ImageView {

    /**
     * Hears single and double taps on the image.
     */
    public interface OnTapListener {
        void onTapped();

        void onDoubleTapped();
    }

    /**
     * A tap listener that shows or hides the text around the image.
     */
    public interface OnTextVisibilityListener extends OnTapListener {
    }

    /**
     * Zoom stays between 1, the fitted size, and MAX_ZOOM.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnTapListener onTapListener;
    private float zoom = 1f;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply: a zoom of 2 scaled by 1.5 gives 3, capped at MAX_ZOOM.
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onTapListener != null) {
                    onTapListener.onTapped();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // a double tap zooms in from the fitted size and back out from any zoom
                setZoom(zoom > 1f ? 1f : DOUBLE_TAP_ZOOM);
                if (onTapListener != null) {
                    onTapListener.onDoubleTapped();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 the image doesn't pan, and the parent may take the drag.
                if (zoom > 1f) {
                    // distanceX and distanceY run opposite to the finger's move, so subtracting
                    // them makes the image follow the finger.
                    pan(getTranslationX() - distanceX, getTranslationY() - distanceY);
                }
                return true;
            }
        });
    }

    public void setOnTapListener(OnTapListener listener) {
        this.onTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a pinch and a pan can run together.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // Asked on every event, so the parent gets swipes back as soon as zoom returns to 1.
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        // Returning true keeps the gesture's later events coming, so double taps and pinches are
        // seen whole.
        return true;
    }

    private void setZoom(float newZoom) {
        zoom = Math.max(1f, Math.min(newZoom, MAX_ZOOM));
        setScaleX(zoom);
        setScaleY(zoom);
        // Re-clamps the current offset to the new bounds, so zooming out leaves no gap; at zoom 1
        // the offset returns to 0.
        pan(getTranslationX(), getTranslationY());
    }

    /**
     * Moves the zoomed image, keeping its edges outside the view's bounds.
     */
    private void pan(float x, float y) {
        // Scaling is about the centre, so each side overhangs by (zoom - 1) * size / 2. A
        // 1000px-wide view at zoom 2.5 can move 750px either way.
        float maxX = (zoom - 1f) * getWidth() / 2f;
        float maxY = (zoom - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-maxX, Math.min(x, maxX)));
        setTranslationY(Math.max(-maxY, Math.min(y, maxY)));
    }
}
