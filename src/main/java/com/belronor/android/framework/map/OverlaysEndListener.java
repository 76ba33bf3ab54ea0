package com.belronor.android.framework.map;

import android.sax.EndTextElementListener;

/**
 * Adds each LayerID inside a layer's Overlays element to the set the parser started.
 */
class OverlaysEndListener implements EndTextElementListener {
    private final OverlaysParser parser;

    OverlaysEndListener(OverlaysParser parser) {
        this.parser = parser;
    }

    @Override
    public void end(String body) {
        // The body is added exactly as read, without trimming. A LayerID that repeats is kept only
        // once in the set.
        parser.overlayIds.add(body);
    }
}
