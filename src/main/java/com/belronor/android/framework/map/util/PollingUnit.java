package com.belronor.android.framework.map.util;

/**
 * Unit of a polling interval.
 */
public enum PollingUnit {
    /**
     * UNDEFINED is a value of its own, so code that reads a unit must handle it as well as the
     * three real units.
     */
    UNDEFINED, MSEC, SEC, MIN
}
