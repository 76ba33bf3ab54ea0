package com.belronor.android.framework.map;

/**
 * Brings a stored layer id to the form the layer maps are keyed by.
 */
final class LayerIdNormalizer {

    private LayerIdNormalizer() {
    }

    /**
     * Surrounding white space is dropped, e.g. " Radar\n" gives "Radar".
     */
    static String normalize(String layerId) {
        // A null id throws NullPointerException. Only white space at the ends is removed; inner
        // spaces stay.
        return layerId.trim();
    }
}
