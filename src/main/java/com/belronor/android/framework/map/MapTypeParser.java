package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.TextElementListener;

import app.map.util.TextParser;

import org.xml.sax.Attributes;

/**
 * Reads the skin's MapType elements, e.g. {@code <MapType set="1">HYBRID</MapType>}, into the
 * store's map type per settings set; a missing set attribute means set 1.
 */
class MapTypeParser extends XmlElementHandler<String> {
    private final MapTypeStore store;

    MapTypeParser(MapTypeStore store) {
        this.store = store;
    }

    @Override
    protected void parseElement(Element root) {
        root.getChild("MapType").setTextElementListener(new TextElementListener() {
            // The set of the MapType element currently being read. start writes it and end reads
            // it, because one listener serves every MapType element.
            private int set;

            @Override
            public void start(Attributes attributes) {
                // The attribute is looked up with an empty namespace URI. It falls back to set 1
                // when absent.
                set = TextParser.parseInt(attributes.getValue("", "set"), 1);
            }

            @Override
            public void end(String body) {
                // The body text, e.g. HYBRID, is looked up as a MapType by name and stored under
                // the set read in start.
                store.putMapType(MapType.fromName(body), set);
            }
        });
    }
}
