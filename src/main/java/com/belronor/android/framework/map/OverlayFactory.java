/*
 * Builds overlay data from a layer manager and a list of geo overlay items, returns it as a plain
 * Object, and may throw service or radar exceptions.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.util.LayerManager;

import java.util.List;

import radar.exception.RadarException;
import radar.exception.ServiceException;

public interface OverlayFactory {

	Object createOverlay(LayerManager layerManager,
			List<GeoOverlayItem> dataList) throws ServiceException,
			RadarException;

}
