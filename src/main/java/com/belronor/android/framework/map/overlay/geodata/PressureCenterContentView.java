/*
 * Builds the body of a pressure center callout. The content layout is inflated into this view,
 * then one row is added to its list container for each pressure item, showing the center type's
 * label in the type's colour beside the item's callout text. Items that are not pressure items are
 * skipped, so there can be fewer rows than items.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.calrelin.res.CalreLinIds;
import app.calrelin.res.CalreLinLayouts;

import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenterType;
import com.belronor.android.framework.map.util.LayerManager;

import java.util.List;

/**
 * Lists the tapped pressure centers: the letter in its colour beside the callout text.
 */
class PressureCenterContentView extends CalloutContentView {

    PressureCenterContentView(Context context, LayerManager layerManager, List<GeoOverlayItem> items) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Attached to this view at once, so the list container below can be found inside it.
        inflater.inflate(CalreLinLayouts.geo_callout_pressure_center_content_layout, this, true);
        final ViewGroup list = (ViewGroup) findViewById(CalreLinIds.geo_callout_content);
        for (final GeoOverlayItem item : items) {
            if (!item.isPressureItem()) {
                continue;
            }
            final PressureCenterType type = item.getGeoObject().asPressureCenter().getType();
            // Inflated against the list so it takes the list's layout parameters, but not
            // attached; it is added once filled, at the end of the loop.
            final View row = inflater.inflate(CalreLinLayouts.geo_callout_pressure_center_list_item, list, false);
            final TextView letter = (TextView) row.findViewById(CalreLinIds.geo_callout_pressure_center_list_item_image_text);
            letter.setText(type.getLabel());
            letter.setTextColor(type.getColor(context));
            ((TextView) row.findViewById(CalreLinIds.geo_callout_pressure_center_list_item_text)).setText(item.getCallout(layerManager, context));
            list.addView(row);
        }
    }
}
