package com.belronor.android.framework.map.util.control;

import com.belronor.android.framework.map.util.Layer;

/**
 * A layer whose tiles can be switched on and off and whose tile changes are reported to listeners.
 */
public interface LayerControl extends Layer {

    /**
     * @param listener The listener to notify.
     */
    public void setTileListener(TileListener listener);

    public boolean isActive();

    /**
     * @param active value to set.
     */
    public void setActive(boolean active);

    public void addTileListener(final TileListener listener);

    public boolean isVisible();

}
