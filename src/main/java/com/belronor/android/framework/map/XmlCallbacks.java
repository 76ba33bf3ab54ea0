package com.belronor.android.framework.map;

/**
 * Parse handler step run after every handler of a document has committed.
 */
interface XmlCallbacks {

    /**
     * Runs only once every handler of the document has committed its results.
     */
    void onDone();
}
