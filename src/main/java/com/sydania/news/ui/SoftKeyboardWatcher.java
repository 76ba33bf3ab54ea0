/*
 * Infers whether the soft keyboard is open from layout changes. On each global layout it compares
 * the root view's height with the height of the visible window frame. When that gap crosses a
 * pixel threshold, it flips a stored open/closed flag and notifies the registered listeners. The
 * constructor adds the object to the view tree observer, so creating it starts the watching. The
 * static helper that hides the keyboard works on its own and uses none of this state.
 */
package com.sydania.news.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import app.resources.DimenIds;

import java.util.LinkedList;
import java.util.List;

/**
 * Simple helper class to check for the visibility of the soft keyboard
 * from a given view.
 */
public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardListener {

        /**
         * @param height The height of the soft keyboard.
         */
        void onSoftKeyboardOpened(int height);

        void onSoftKeyboardClosed();
    }

    private final View view;
    /**
     * Listeners are notified in the order they were added; null entries are skipped when
     * notifying.
     */
    private final List<SoftKeyboardListener> listeners = new LinkedList<>();

    /**
     * Last state reported to listeners, so each open or close change is reported only once.
     */
    private boolean keyboardOpen;
    private float threshold;

    public SoftKeyboardWatcher(final View view) {
        this(view, false);
    }

    /**
     * Passing fromResume=true treats the keyboard as already open: no open event fires, and the
     * next gap below the threshold fires a close.
     */
    public SoftKeyboardWatcher(final View view, final boolean fromResume) {
        // Set up.
        this.view = view;

        // Initialize state.
        keyboardOpen = fromResume;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Threshold from the status bar height, plus the button bar height on Lollipop and above
        final Resources r = view.getContext().getResources();

        // For example, a 72px status bar dimension gives 108, and adding a 144px button bar on
        // Lollipop or later gives a threshold of 252.
        threshold = r.getDimensionPixelSize(DimenIds.frn_keyboard_status_bar_height) * 1.5F;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            threshold += r.getDimensionPixelSize(DimenIds.frn_keyboard_button_bar_height_lollipop);
        }
    }

    public void addSoftKeyboardStateListener(final SoftKeyboardListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);

        // For example, a 1920px root with a visible frame from 0 to 1100 gives 820. That exceeds
        // 252, so the keyboard is reported open with height 820, and the bars are part of that
        // height.
        final int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);

        // A gap exactly equal to the threshold matches neither branch, so the state stays the
        // same.
        if (!keyboardOpen && heightDiff > threshold) {
            keyboardOpen = true;
            notifyOpened(heightDiff);
        } else if (keyboardOpen && heightDiff < threshold) {
            keyboardOpen = false;
            notifyClosed();
        }
    }

    public void removeSoftKeyboardStateListener(final SoftKeyboardListener listener) {
        listeners.remove(listener);
    }

    /**
     * Attempts to hide the soft keyboard for the given activity.
     *
     * @param activity Activity to hide the soft keyboard.
     */
    public static void hideSoftKeyboard(final Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden through the focused view's window token; with no focused view the
        // method does nothing.
        View focusedView = activity.getCurrentFocus();
        if (focusedView == null) return;

        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    private void notifyClosed() {
        for (SoftKeyboardListener listener : listeners) {
            if (listener != null) listener.onSoftKeyboardClosed();
        }
    }

    private void notifyOpened(int height) {
        for (SoftKeyboardListener listener : listeners) {
            if (listener != null) listener.onSoftKeyboardOpened(height);
        }
    }
}
