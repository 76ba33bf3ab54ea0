package com.belronor.android.framework.map.radar;

/**
 * Playback mode of the map radar.
 */
public enum LayerPlaybackMode {
    STATIC {
        @Override
        public boolean isApplicable(MapLayer layer) {
            return true;
        }
    },
    LOOPING {
        @Override
        public boolean isApplicable(MapLayer layer) {
            // Looping needs a non-null, enabled layer.
            return (layer == null) ? false : layer.isEnabled();
        }
    };

    /**
     * @return true if mode is applicable for the layer
     */
    public abstract boolean isApplicable(final MapLayer layer);
}
