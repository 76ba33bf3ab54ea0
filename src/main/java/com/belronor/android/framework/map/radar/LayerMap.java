package com.belronor.android.framework.map.radar;

import java.util.LinkedHashMap;

/**
 * A LinkedHashMap keyed by String ID containing layers
 */
public class LayerMap extends LinkedHashMap<String, MapLayer> {
	
	/**
	 * LayerMap extends a serializable map and so declares its own serial id.
	 */
	private static final long serialVersionUID = 7830639618564597875L;

	/**
	 * Keyed by source id; a second layer with the same source id replaces the first and keeps the
	 * original position.
	 */
	public void addLayer(MapLayer l) {
		super.put(l.getIdSet().getSourceId(), l);
	}
}
