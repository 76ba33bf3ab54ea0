package com.belronor.android.framework.map.overlayrender.lbo;

import com.belronor.android.framework.map.lbo.CircleLboOverlay;
import com.belronor.android.framework.map.lbo.DefaultLboOverlay;
import com.belronor.android.framework.map.lbo.LboOverlay;
import com.belronor.android.framework.map.util.control.LayerControl;

/**
 * What the location-based overlay shows around the location: nothing or the distance rings. The
 * name is what the setting stores.
 */
public enum LboFeature {
    NOTHING {
        @Override
        public LboOverlay createOverlay() {
            // Each call builds a new overlay, so callers own and dispose of it.
            return new DefaultLboOverlay();
        }
    },
    RINGS {
        @Override
        public LboOverlay createOverlay() {
            return new CircleLboOverlay();
        }
    };

    /**
     * @return the overlay that draws this feature
     */
    public abstract LboOverlay createOverlay();

    /**
     * The feature a tap switches to: each one after the other, round.
     */
    public LboFeature next() {
        LboFeature[] values = values();
        // Wraps around: RINGS is followed by NOTHING. A new constant joins the cycle in
        // declaration order.
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Stores this feature as the control's choice: the rings are switched on for RINGS, off
     * otherwise.
     *
     * @return this feature
     */
    public LboFeature apply(LayerControl control, boolean pinned) {
        // The control's state depends only on which feature this is.
        control.setActive(this == RINGS);
        return this;
    }

    /**
     * @return the feature with the stored name, NOTHING for null or an unknown name
     */
    public static LboFeature fromStoredValue(String value) {
        if (value != null) {
            try {
                // valueOf matches constant names exactly and case-sensitively, so renaming a
                // constant turns stored values into NOTHING.
                return valueOf(value);
            } catch (IllegalArgumentException ignore) {
            }
        }
        return NOTHING;
    }
}
