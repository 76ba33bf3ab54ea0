/*
 * Binds the Overlays element under each layer: OverlaysStartListener opens and files an id set,
 * and OverlaysEndListener is registered on its LayerID children.
 */
package com.belronor.android.framework.map;

import android.sax.Element;

import java.util.Map;
import java.util.Set;

import app.map.util.Holder;

import com.belronor.android.framework.map.radar.MapLayer;

class OverlaysParser extends XmlElementHandler<Map<String, Set<String>>> {

	OverlaysParser(LayerSettingsManager.GeodataSettingsParser adaptedParser, Holder idsHolder, Holder layerHolder) {
		this.idsHolder = idsHolder;
		this.layerHolder = layerHolder;
	}

	final Holder<Map<String, Set<String>>> idsHolder;
	final Holder<MapLayer> layerHolder;

	/**
	 * The id set for the current Overlays element; it is replaced at each start and read by both
	 * listeners.
	 */
	Set<String> overlayIds;

	private void parseOverlays(Element parent) {
		Element overlays = parent.getChild("Overlays");
		overlays.setElementListener(new OverlaysStartListener(this));
		overlays.getChild("LayerID").setEndTextElementListener(new OverlaysEndListener(this));
	}

	@Override
	protected void parseElement(Element r) {
		parseOverlays(r);
	}

}
