package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.map.OverlayFactory;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.util.LayerManager;

import java.util.List;

import app.map.util.GeoMath;

import org.json.JSONException;
import org.json.JSONObject;

import radar.exception.RadarException;
import radar.exception.ServiceException;

/**
 * Loads the details of the first tapped EWSD storm cell from the geodata service,
 * {ServicesURL}/geodata/stormcells/{cell id}: a JSON object whose "details" array holds each
 * threat's "name", "value" (likelihood in percent) and "help".
 */
class EWSDStormCellDetailsLoader implements OverlayFactory {

    @Override
    public Object createOverlay(LayerManager layerManager, List<GeoOverlayItem> dataList) throws ServiceException, RadarException {
        // Only the first item is used, so dataList must not be empty. The cell's name is used as
        // its id in the URL.
        final String id = dataList.get(0).getGeoObject().asEWSDStormCell().getName();
        final String text = GeoMath.fetchText(GeoDataManager.serviceUrl(layerManager) + "geodata/stormcells/" + id, "UTF-8");
        try {
            // A body that is not JSON, or that has no "details" array, comes back from the service
            // as a ServiceException.
            return new JSONObject(text).getJSONArray("details");
        } catch (JSONException e) {
            throw new ServiceException("storm cell details of " + id, e);
        }
    }
}
