package com.belronor.android.framework.map;

/**
 * Source of the parse handler that fills a setting from XML; may give null when there is nothing
 * to parse.
 */
interface ParserProvider {

    /**
     * The result can go straight to addParser, which ignores null.
     */
    ElementParser createParser();
}
