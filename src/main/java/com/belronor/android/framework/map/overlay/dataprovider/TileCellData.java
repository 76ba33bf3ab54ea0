package com.belronor.android.framework.map.overlay.dataprovider;

/**
 * The frames one data provider holds for the visible tiles.
 */
public interface TileCellData {
}
