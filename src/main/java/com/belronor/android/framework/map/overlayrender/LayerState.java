package com.belronor.android.framework.map.overlayrender;

/**
 * State of an overlay layer, handed on from an overlay to the layers it holds.
 */
public enum LayerState {
}
