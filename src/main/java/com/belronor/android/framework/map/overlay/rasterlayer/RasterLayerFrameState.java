package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * Which frame of the active raster layer is shown: its index among the layer's frames and its time
 * code (milliseconds since 1970).
 */
public final class RasterLayerFrameState {

    /**
     * Index into the layer's frames, from 0 to frameCount - 1.
     */
    private final int currentIndex;
    private final int frameCount;
    private final long timeCode;

    /**
     * Only classes in this package build states, from frames that are already loaded.
     */
    RasterLayerFrameState(int currentIndex, int frameCount, long timeCode) {
        this.currentIndex = currentIndex;
        this.frameCount = frameCount;
        this.timeCode = timeCode;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public long getTimeCode() {
        return timeCode;
    }

    @Override
    public String toString() {
        return "RasterLayerFrameState [index=" + currentIndex + ", count=" + frameCount + ", time=" + timeCode + "]";
    }
}
