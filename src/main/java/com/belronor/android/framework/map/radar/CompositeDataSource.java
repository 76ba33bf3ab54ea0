/*
 * Joins the names, and separately the descriptions, of several layer data sources into one
 * comma-separated string in list order. Null parts and parts whose value is null are skipped, and
 * the result is null when none remain.
 */
package com.belronor.android.framework.map.radar;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Data source of a composite layer: its names are those of its parts, joined by commas in part
 * order.
 */
class CompositeDataSource extends LayerDataSource {
    private final List<LayerDataSource> sources;

    /**
     * The list must not be null, since both getters iterate it directly.
     */
    CompositeDataSource(String id, List<LayerDataSource> sources) {
        this.id = id;
        this.sources = sources;
    }

    @Override
    public String getName() {
        List<String> names = new ArrayList<String>();
        for (LayerDataSource source : sources) {
            if (source != null && source.getName() != null) {
                names.add(source.getName());
            }
        }
        // Parts named "A", unnamed and "B" give "A,B"; an empty list, or one where every name is
        // null, gives null rather than an empty string.
        return names.isEmpty() ? null : TextUtils.join(",", names);
    }

    @Override
    public String getDescription() {
        List<String> descriptions = new ArrayList<String>();
        for (LayerDataSource source : sources) {
            if (source != null && source.getDescription() != null) {
                descriptions.add(source.getDescription());
            }
        }
        return descriptions.isEmpty() ? null : TextUtils.join(",", descriptions);
    }
}
