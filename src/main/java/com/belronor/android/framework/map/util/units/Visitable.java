/*
 * Holds display settings readable through getters and keeps LayerVisitor registrations;
 * MapLayer.getDescription reads its speed and temperature units.
 */
package com.belronor.android.framework.map.util.units;

import com.belronor.android.framework.map.util.Layer;

public interface Visitable extends Layer {

    public void addVisitor(LayerVisitor visitor);

    public void removeVisitor(LayerVisitor visitor);

    public NumberFormat getNumberFormat();

    public TemperatureUnit getTemperatureUnit();

    public DistanceUnit getDistanceUnit();

    public Precision getPrecision();

    public SpeedUnit getSpeedUnit();
}
