/*
 * Starts a new ordered id set when an Overlays element opens and, when it closes, stores that set
 * in the ids map under the current layer's source id.
 */
package com.belronor.android.framework.map;

import android.sax.ElementListener;

import java.util.LinkedHashSet;

import org.xml.sax.Attributes;

class OverlaysStartListener implements ElementListener {
    OverlaysStartListener(OverlaysParser adaptee) {
        this.parser = adaptee;
    }

    final OverlaysParser parser;

    @Override
    public void end() {
        parser.idsHolder.value.put(parser.layerHolder.value.getIdSet().getSourceId(), parser.overlayIds);
    }

    @Override
    public void start(Attributes attributes) {
        parser.overlayIds = new LinkedHashSet<String>();
    }
}
