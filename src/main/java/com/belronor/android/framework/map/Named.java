package com.belronor.android.framework.map;

/**
 * Parse handler step run after each document: the handler commits what it parsed.
 */
interface Named {

    /**
     * Run for every handler after each parse, and before any handler's onDone.
     */
    void getName();
}
