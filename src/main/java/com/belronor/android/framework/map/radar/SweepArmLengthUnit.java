package com.belronor.android.framework.map.radar;

/**
 * Unit of a sweep arm length.
 */
public enum SweepArmLengthUnit {
    /**
     * Renaming a constant changes the text that valueOf accepts.
     */
    KILOMETERS, MILES, NAUTICAL_MILES
}
