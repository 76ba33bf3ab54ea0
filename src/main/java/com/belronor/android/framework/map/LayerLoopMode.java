/*
 * Maps two loop modes to and from the radar LayerPlaybackMode values and checks whether a layer
 * supports a mode.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.radar.LayerPlaybackMode;
import com.belronor.android.framework.map.radar.MapLayer;

public enum LayerLoopMode {
    STATIC {
        @Override
        LayerPlaybackMode toNative() {
            return LayerPlaybackMode.STATIC;
        }
    },
    LOOPING {
        @Override
        LayerPlaybackMode toNative() {
            return LayerPlaybackMode.LOOPING;
        }
    },

    ;

    static LayerLoopMode fromNative(LayerPlaybackMode playbackMode) {
        // Linear search over the constants; a null or unmatched native mode falls back to STATIC.
        for (LayerLoopMode mode : values()) {
            if (mode.toNative() == playbackMode) {
                return mode;
            }
        }
        return STATIC;
    }

    abstract LayerPlaybackMode toNative();

    boolean matches(MapLayer layer) {
        LayerPlaybackMode nativeMode = toNative();
        // The applicability rule itself lives in the native mode.
        return nativeMode.isApplicable(layer);
    }
}
