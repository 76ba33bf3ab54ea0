package com.belronor.android.framework.map.util.control;

import com.belronor.android.framework.map.tiles.events.TileChange;

/**
 * Receives tile change notifications.
 */
public interface TileListener {

    /**
     * @param change The change information.
     */
    public void onTilesChanged(TileChange change);

}
