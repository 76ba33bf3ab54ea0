package com.belronor.android.framework.map.radar;

/**
 * Unit of a sweep arm rotation period.
 */
public enum SweepArmSpeedUnit {
    /**
     * Renaming a constant changes the text that valueOf accepts.
     */
    MSECONDS, SECONDS, MINUTES
}
