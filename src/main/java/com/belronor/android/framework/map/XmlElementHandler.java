/*
 * Base for SAX handlers bound to an android.sax Element. A subclass either names a child element,
 * which bindElement looks up and attaches forwarding listeners to, or keeps the default marker
 * name and works on the element it is given. In both cases start leads to onAttributes and end to
 * onResult, and parseElement binds the subclass's own child listeners.
 */
package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.ElementListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;

public abstract class XmlElementHandler<T> implements ElementListener, Named, XmlCallbacks, ElementParser {

    /**
     * Two language codes shared with subclasses.
     */
    protected static final List<String> supportedLanguages = Collections.unmodifiableList(Arrays.asList(
            "en",
            "es"
    ));

    /**
     * Sentinel name: getElementName returning it means root mode.
     */
    private static final String ROOT_ELEMENT_NAME_MARKER = "root_element_marker";

    protected String getElementName() {
        return ROOT_ELEMENT_NAME_MARKER;
    }

    private boolean isRootElement = false;

    @Override
    public final void bindElement(Element element) {
        // A root handler works on the given element itself instead of a named child.
        isRootElement = ROOT_ELEMENT_NAME_MARKER.equals(getElementName());
        if (!isRootElement) {

            element = element.getChild(getElementName());

            element.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    onAttributes(attributes);
                }

                @Override
                public void end() {
                    // getResult is read at element end, so staging must be complete by then.
                    onResult(getResult());
                }
            });
        }

        // In named mode this is the child element, so subclass listeners sit under it.
        parseElement(element);
    }

    protected T getResult() {
        return null;
    }

    protected abstract void parseElement(Element element);

    @Override
    public void getName() {
    }

    protected void onAttributes(Attributes attributes) {
    }

    protected void onResult(T result) {
    }

    @Override
    public void onDone() {

    }

    @Override
    public final void end() {
        // The handler's own start and end act only in root mode, where end passes null instead of
        // getResult; in named mode the listener set in bindElement forwards instead.
        if (isRootElement) {
            onResult(null);
        }
    }

    @Override
    public final void start(Attributes attributes) {
        if (isRootElement) {
            onAttributes(attributes);
        }
    }
}
