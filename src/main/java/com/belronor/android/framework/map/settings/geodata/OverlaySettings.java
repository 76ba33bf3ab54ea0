package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.util.Setting;

import java.util.Set;

/**
 * The geodata overlays of the map configuration and which of them the user has switched on.
 */
public interface OverlaySettings extends Setting {

    /**
     * @return the overlays that registered a layer with a provider, by id
     */
    GeoOverlayMap getEffectiveOverlays();

    GeoOverlayGroupSet getSelectedOverlays();

    /**
     * The overlay's categories are in GeoOverlay.getCategories.
     */
    GeoCategory findSelectedCategory(GeoOverlay overlay);

    /**
     * A layer id here is an overlay's definition id, as GeoOverlay.getId returns it.
     */
    GeoOverlay findOverlay(String layerId);

    boolean isLayerEnabled(String layerId);

    /**
     * @return the overlay layer ids the provider must serve, or null when it serves none
     */
    Set<String> getLayerIds(ITilesDataProvider provider);

    boolean isExtendedCalloutEnabled();

    boolean isOverlayAvailable(GeoOverlay overlay);

    boolean isInitialized();

    /**
     * Listeners are told through onOverlayChanged when setOverlayEnabled switches an overlay.
     */
    void addListener(OverlayListener listener);

    void removeListener(OverlayListener listener);

    PolygonOverlayStyle getPolygonStyle(GeoOverlayPolygon polygon);

    /**
     * Switches the overlay on (with the category, for an overlay with categories) or off.
     */
    void setOverlayEnabled(GeoOverlay overlay, boolean enabled, GeoCategory category);
}
