package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;

import com.belronor.android.framework.map.CalloutViewFactory;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlayrender.DismissListener;
import com.belronor.android.framework.map.util.LayerManager;

import java.util.List;

import org.json.JSONArray;

/**
 * Inline callouts, closed by back: pressure centers (of the weather front kind) list their
 * callout texts, an EWSD storm cell shows its legend and any details loaded. Other items have no
 * content, which dismisses the callout.
 */
class GeoDataViewFactory implements CalloutViewFactory {

    private final GeoDataType dataType;

    GeoDataViewFactory(GeoDataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public boolean isInline() {
        return true;
    }

    @Override
    public boolean isBackDismissible() {
        return true;
    }

    @Override
    public CalloutContentView createContent(Context context, LayerManager layerManager, List<GeoOverlayItem> items, Object loadedData,
            Bundle savedState, DismissListener dismissListener) {
        // An empty tap gives no content, the same as an item that has none.
        if (items.isEmpty()) {
            return null;
        }
        switch (dataType) {
            case WEATHER_FRONT:
                // Only the first item decides here. The view itself skips any items in the list
                // that are not pressure centers.
                return items.get(0).isPressureItem() ? new PressureCenterContentView(context, layerManager, items) : null;
            case EWSD_STORM_CELL:
                // A null passes this cast when no details were loaded, but any type other than
                // JSONArray throws here.
                return new EWSDStormCellContentView(context, layerManager, items.get(0), (JSONArray) loadedData);
            default:
                return null;
        }
    }
}
