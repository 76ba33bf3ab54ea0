/*
 * Wraps one MapLayer for display, reading its attributes, name, id and a logo resource through the
 * layer and a units provider taken from the LayerManager. Equality and hashing depend on the
 * wrapped layer alone.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.text.TextUtils;

import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.radar.MapLayer;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.util.units.Visitable;

import java.util.Iterator;
import java.util.Map;

import app.map.util.LogoUtil;

class MapLayerInfoImpl implements MapLayerInfo {

    private MapLayer layer;
    private Visitable unitsProvider;
    private Context context;

    MapLayerInfoImpl(Context context, MapLayer layer, LayerManager settings) {
        this.layer = layer;
        RadarController radarController = settings.getSetting(RadarController.class);
        // The units provider is passed to getDescription when getNumericValue runs.
        unitsProvider = settings.getSetting(Visitable.class);
        this.context = context;
    }

    @Override
    public MapLayer getLayer() {
        return layer;
    }

    @Override
    public Map<String, String> getAttributes() {
        return layer.getDataSource().getParameters();
    }

    @Override
    public String getDisplayValue() {
        // Takes the first value in the attribute map's iteration order; an empty map gives "", and
        // a null map gives "multiLayer" for a live layer and "" otherwise.
        String res = "";
        if (getAttributes() != null) {
            Iterator<String> iterator = getAttributes().values().iterator();
            if (iterator.hasNext()) {
                res = iterator.next();
            }
        }
        else if (getLayer().isLive()) {
            res = "multiLayer";
        }
        return res;
    }

    @Override
    public int getNumericValue() {
        String str = layer.getDescription(unitsProvider);
        // -1 means no logo: kept when the description is null or empty, and passed as the
        // resolver's fallback.
        int res = -1;
        if (!TextUtils.isEmpty(str)) {
            res = LogoUtil.resolveLogo(LogoUtil.toLogoName(str), context, -1);
        }
        return res;
    }

    @Override
    public boolean matchesMode(LayerLoopMode mode) {
        return mode.matches(layer);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
                return true;
        if (obj == null)
                return false;
        // Exact class check, so an instance of a subclass never equals this one.
        if (MapLayerInfoImpl.class != obj.getClass())
                return false;
        MapLayerInfoImpl other = (MapLayerInfoImpl) obj;
        // Equal when both layers are null or the layers are equal, which matches hashCode.
        if (layer == null) {
            if (other.layer != null) {
                return false;
            }
        } else if (!layer.equals(other.layer)) {
            return false;
        }
        return true;
    }

    @Override
    public String getLayerId() {
        return layer.getDataSourceId();
    }

    void applyLayer(RadarController radarController) {
        radarController.setLayer(layer);
    }

    @Override
    public String getName() {
        return layer.getLocalizedName(context);
    }

    boolean isLayer(MapLayer other) {
        // Null-safe, and uses the other layer's equals.
        return other != null && other.equals(layer);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int hashCode = 1;
        // Only the layer contributes: a null layer gives 31 * 1 + 0 = 31.
        hashCode = prime * hashCode + ((layer == null)
                ? 0
                : layer.hashCode());
        return hashCode;
    }

    void clear() {
        // After clear, methods that read the layer, context or units provider can no longer be
        // used.
        context = null;
        layer = null;
        unitsProvider = null;
    }

    @Override
    public String toString() {
        // The localized layer name, so the text depends on the context's locale.
        return getName();
    }
}
