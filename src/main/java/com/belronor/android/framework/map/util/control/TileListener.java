package com.belronor.android.framework.map.util.control;

import com.belronor.android.framework.map.overlayrender.lbo.LboFeature;

/**
 * Receives tile change notifications.
 */
public interface TileListener {

    /**
     * @param change The change information.
     */
    public void onTilesChanged(LboFeature change);

}
