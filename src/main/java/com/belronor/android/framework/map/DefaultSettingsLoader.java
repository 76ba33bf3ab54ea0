package com.belronor.android.framework.map;

import android.sax.ElementListener;
import android.sax.RootElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Loads the map layer definitions document (root MapLayersConfig). For each document the handlers
 * bind to a fresh root element, the document is parsed, then every handler commits (getName) and
 * only then is each told onDone, in the order the handlers were added.
 */
class DefaultSettingsLoader implements SettingsLoader {
    /**
     * The name the document's root must have. A document with another root is rejected by
     * android.sax's root check, so parse throws.
     */
    private final String rootName;
    /**
     * Kept in the order added. Every callback below runs in this order.
     */
    private final List<ElementParser> parsers = new ArrayList<ElementParser>();

    DefaultSettingsLoader() {
        this("MapLayersConfig");
    }

    DefaultSettingsLoader(String rootName) {
        this.rootName = rootName;
    }

    @Override
    public void addParser(ElementParser parser) {
        // Null handlers are dropped here, so the loops below need no null checks.
        if (parser != null) {
            parsers.add(parser);
        }
    }

    @Override
    public void parse(InputStream inputStream) throws IOException, SAXException {
        // A fresh root for each call, so listeners bound for an earlier document do not carry
        // over.
        RootElement root = new RootElement(rootName);
        // Root start and end go to every handler that listens for them.
        root.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                for (ElementParser parser : parsers) {
                    // Only handlers that are also element listeners get the root's start and end.
                    // The others only bind listeners through bindElement.
                    if (parser instanceof ElementListener) {
                        ((ElementListener) parser).start(attributes);
                    }
                }
            }

            @Override
            public void end() {
                for (ElementParser parser : parsers) {
                    if (parser instanceof ElementListener) {
                        ((ElementListener) parser).end();
                    }
                }
            }
        });
        // Handlers bind before the reader runs. A listener set after this point would miss the
        // document.
        for (ElementParser parser : parsers) {
            parser.bindElement(root);
        }
        XMLReader reader = newReader();
        reader.setContentHandler(root.getContentHandler());
        reader.parse(new InputSource(inputStream));
        // Every handler commits before any handler gets onDone, so an onDone can rely on what the
        // other handlers committed.
        for (ElementParser parser : parsers) {
            parser.getName();
        }
        for (ElementParser parser : parsers) {
            parser.onDone();
        }
    }

    private static XMLReader newReader() throws SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // android.sax matches elements by namespace URI and local name, which the reader only
        // supplies when it is namespace aware.
        factory.setNamespaceAware(true);
        try {
            return factory.newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            // Wrapped so callers deal with a single checked exception type, for setup faults and
            // content faults alike.
            throw new SAXException(e);
        }
    }
}
