package com.belronor.android.framework.map;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Parses settings documents of one kind with the parse handlers added to it.
 */
interface SettingsLoader {

    /**
     * Null handlers are ignored.
     */
    void addParser(ElementParser parser);

    /**
     * Runs the added handlers over one document. Throws on unreadable input or malformed XML.
     */
    void parse(InputStream inputStream) throws IOException, SAXException;
}
