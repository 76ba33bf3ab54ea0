package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Bundle;

import com.belronor.android.framework.map.overlay.geodata.CalloutContentView;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlayrender.DismissListener;
import com.belronor.android.framework.map.util.LayerManager;

import java.util.List;

/**
 * Makes the content of a geo callout for one kind of geodata.
 */
public interface CalloutViewFactory {

    /**
     * @return true for a callout with a title and close button over the map, false for one filling
     *         the screen
     */
    boolean isInline();

    /**
     * True when the back key closes the callout. While the callout has a dismiss listener, it
     * consumes back either way, so false makes back do nothing.
     */
    boolean isBackDismissible();

    /**
     * @param loadedData what the kind's OverlayFactory loaded, or null
     * @return the content, or null when there is nothing to show
     */
    CalloutContentView createContent(Context context, LayerManager layerManager, List<GeoOverlayItem> items, Object loadedData,
            Bundle savedState, DismissListener dismissListener);
}
