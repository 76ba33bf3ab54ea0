package com.belronor.android.framework.map.config.layer;

/**
 * Most frames a looping layer shows, by network type; the configuration's LoopingRestrictions
 * replace the defaults.
 */
public final class LoopingLimits {
    /**
     * These are public and not final so the configuration's LoopingRestrictions can replace them.
     */
    public static int wifi = 12;
    public static int cell = 5;

    private LoopingLimits() {
    }
}
