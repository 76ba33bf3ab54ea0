package com.belronor.android.framework.map.overlayrender;

/**
 * Told when a callout is closed.
 */
public interface DismissListener {

    void onClose(boolean closed);
}
