/*
 * Implements every LayerVisitor method with an empty body, so a subclass overrides only the
 * settings it needs, and the others do nothing.
 */
package com.belronor.android.framework.map.util.units;

public class NoOpLayerVisitor implements LayerVisitor {

    @Override
    public void visitSpeedUnit(SpeedUnit speedUnit) {
    }

    @Override
    public void visitDistanceUnit(DistanceUnit distanceUnit) {
    }

    @Override
    public void visitNumberFormat(NumberFormat numberFormat) {
    }

    @Override
    public void visitPrecision(Precision precision) {
    }

    @Override
    public void visitTemperatureUnit(TemperatureUnit temperatureUnit) {
    }
}
