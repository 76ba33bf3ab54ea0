/*
 * Receives display settings one kind at a time: speed, distance and temperature units, number
 * format and precision, each through its own method.
 */
package com.belronor.android.framework.map.util.units;

public interface LayerVisitor {

    public void visitSpeedUnit(SpeedUnit speedUnit);

    public void visitDistanceUnit(DistanceUnit distanceUnit);

    public void visitNumberFormat(NumberFormat numberFormat);

    public void visitPrecision(Precision precision);

    public void visitTemperatureUnit(TemperatureUnit temperatureUnit);
}
