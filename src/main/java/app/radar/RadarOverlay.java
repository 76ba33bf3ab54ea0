/*
 * Plain holder of one radar layer's name, stacking order, overlay and opacity.
 */
package app.radar;

import com.belronor.android.framework.map.radar.SweepArmSpeed;

public class RadarOverlay {

    public String layerName;
    public int zIndex;
    public SweepArmSpeed overlay;
    public float opacity;

}
