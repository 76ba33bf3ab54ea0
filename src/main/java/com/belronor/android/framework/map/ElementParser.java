package com.belronor.android.framework.map;

import android.sax.Element;

/**
 * A parse handler that registers its listeners on the root element of a settings document.
 */
interface ElementParser extends Named, XmlCallbacks {

    /**
     * Called once per document, before the parse, with that document's fresh root element.
     */
    void bindElement(Element element);
}
