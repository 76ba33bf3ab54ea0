/*
 * Maps each layer's source ID to the set of names that identify that layer under the time
 * directions, and translates any of those names back to the source ID. addLayer builds a layer's
 * name set by asking every TimeDirection value for its display name, and getAbsoluteLayerId scans
 * all entries for the name.
 */
package com.belronor.android.framework.map.radar;

import android.text.TextUtils;

import com.belronor.android.framework.map.util.MapLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Contains absolute and display-mode-specific layer IDs as a map so that it's possible
 * to translate any display-mode-specific ID to the absolute one.
 */
class DisplayIdMap extends HashMap<String, Set<String>> {

    private static final long serialVersionUID = 8846909211564393511L;

    private static final String tag = DisplayIdMap.class.getSimpleName();

    public void addLayer(MapLayer layer) {
        if (layer == null) {
            MapLog.error(tag, "add :: cannot add display mode specific IDs for null layer");
        } else {
            // A set, so when past and future names are equal the name is stored once; null names
            // are skipped, so a layer with no names gets an empty set.
            Set<String> displayIDs = new HashSet<String>();
            TimeDirection[] directions = TimeDirection.values();

            for (TimeDirection direction : directions) {
                String id;

                id = direction.getDisplayName(layer);

                if (id != null) {
                    displayIDs.add(id);
                }
            }

            // Re-adding a layer with the same source ID replaces its earlier set; a layer with no
            // data source has a null source ID, which HashMap accepts as a key.
            put(layer.getIdSet().getSourceId(), displayIDs);
        }
    }

    public String getAbsoluteLayerId(String displayModeSpecificID) {
        String ret = null;

        if (TextUtils.isEmpty(displayModeSpecificID)) {
            MapLog.error(tag, "getAbsoluteLayerID :: cannot get absolute layer ID for empty display mode " +
                         "specific ID, displayModeSpecificID = " + displayModeSpecificID);
        } else {
            Set<Map.Entry<String, Set<String>>> entrySet = entrySet();
            Iterator<Map.Entry<String, Set<String>>> it = entrySet.iterator();

            // The first entry whose set holds the name wins, so if two layers share a name the
            // result depends on HashMap iteration order.
            while (it.hasNext()) {
                Map.Entry<String, Set<String>> e = it.next();
                Set<String> displayIDs = e.getValue();

                if (displayIDs.contains(displayModeSpecificID)) {
                    ret = e.getKey();
                    break;
                }
            }
        }

        // Null both for empty input and when no layer has the name.
        return ret;
    }
}
