package com.belronor.android.framework.map.util.radar;

/**
 * Delays, in milliseconds, between the frames of a looping layer.
 */
public final class SweepTiming {
    /** Delay before the next frame. */
    public static final long STEP_DELAY = 500L;
    /** Delay on the last frame before the loop starts again. */
    public static final long END_DELAY = 2000L;

    /**
     * Holds constants only; the private constructor prevents instances.
     */
    private SweepTiming() {
    }
}
