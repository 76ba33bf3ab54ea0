package com.belronor.android.framework.map.overlay.rasterlayer.model;

/**
 * The tiles of one layer frame.
 */
public interface ITileMap {
}
