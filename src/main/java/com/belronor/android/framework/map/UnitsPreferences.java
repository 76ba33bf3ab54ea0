/*
 * Keeps unit choices for temperature, wind speed, distance, height and pressure. The parser reads
 * a Units element and stages unit values, which its getName step copies to this store as defaults.
 * Each getter then prefers the value saved in preferences under a resource-named key and falls
 * back to the name of the parsed default. Visitors added through addVisitor receive the current
 * value of each of the five units once, when first added.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.TextElementListener;

import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.units.DistanceUnit;
import com.belronor.android.framework.map.util.units.LayerVisitor;
import com.belronor.android.framework.map.util.units.NumberFormat;
import com.belronor.android.framework.map.util.units.Precision;
import com.belronor.android.framework.map.util.units.SpeedUnit;
import com.belronor.android.framework.map.util.units.TemperatureUnit;
import com.belronor.android.framework.map.util.units.Visitable;

import java.util.LinkedHashSet;
import java.util.Set;

import org.xml.sax.Attributes;

import com.sydania.news.R;
import framework.common.base.app.units.MeasurementUnits;

class UnitsPreferences extends BasePreferenceStore implements Visitable {
    /**
     * Keeps insertion order, and adding the same visitor twice is ignored.
     */
    private final Set<LayerVisitor> listeners = new LinkedHashSet<LayerVisitor>();

    /**
     * The five key strings come from string resources in the constructor.
     */
    private final String temperatureUnitsKey;
    private final String windSpeedUnitsKey;
    private final String distanceUnitsKey;
    private final String heightUnitsKey;
    private final String pressureUnitsKey;
    private SpeedUnit windUnit;
    private TemperatureUnit temperatureUnit;
    private DistanceUnit distanceUnit;
    private Precision heightUnit;
    private NumberFormat pressureUnit;
    private MeasurementUnits measurementUnits;

    /**
     * Stages values in its own fields, so the store's defaults change only when getName runs.
     */
    private class UnitsParser extends XmlElementHandler<String> {
        private SpeedUnit windUnit;
        private TemperatureUnit temperatureUnit;
        private DistanceUnit distanceUnit;
        private Precision heightUnit;
        private NumberFormat pressureUnit;
        private MeasurementUnits measurementUnits;

        private void parseUnitListeners(Element units) {
            // Each start clears the staged value, so an element that appears more than once keeps
            // only the last body.
            units.getChild("TemperatureUnit").setTextElementListener(new TextElementListener() {
                @Override
                public void end(String body) {
                    temperatureUnit = TemperatureUnit.parse(body);
                }
                @Override
                public void start(Attributes attributes) {
                    temperatureUnit = null;
                }
            });
            units.getChild("WindUnit").setTextElementListener(new TextElementListener() {
                @Override
                public void end(String body) {
                    windUnit = SpeedUnit.parse(body);
                }
                @Override
                public void start(Attributes attributes) {
                    windUnit = null;
                }
            });
            // Sets all five units at once, and start clears them all, so document order decides: a
            // TemperatureUnit before MeasurementUnits is overwritten, while a DistanceUnit after
            // it overrides the derived distance.
            units.getChild("MeasurementUnits").setTextElementListener(new TextElementListener() {
                @Override
                public void end(String body) {
                    MeasurementUnits value = MeasurementUnits.parse(body);
                    // Only ENGLISH selects the F, MPH, MILES, FEET and INCHES set; any other value
                    // selects the metric set.
                    if (MeasurementUnits.ENGLISH == value) {
                        temperatureUnit = TemperatureUnit.F;
                        windUnit = SpeedUnit.MPH;
                        distanceUnit = DistanceUnit.MILES;
                        heightUnit = Precision.FEET;
                        pressureUnit = NumberFormat.INCHES;
                    }
                    else {
                        temperatureUnit = TemperatureUnit.C;
                        windUnit = SpeedUnit.KPH;
                        distanceUnit = DistanceUnit.KM;
                        heightUnit = Precision.METER;
                        pressureUnit = NumberFormat.MILLIBARS;
                    }
                    measurementUnits = value;
                }
                @Override
                public void start(Attributes attributes) {
                    temperatureUnit = null;
                    windUnit = null;
                    distanceUnit = null;
                    heightUnit = null;
                    pressureUnit = null;
                    measurementUnits = null;
                }
            });
            units.getChild("DistanceUnit").setTextElementListener(new TextElementListener() {
                @Override
                public void end(String body) {
                    distanceUnit = DistanceUnit.parse(body);
                }
                @Override
                public void start(Attributes attributes) {
                    distanceUnit = null;
                }
            });
            units.getChild("HeightUnit").setTextElementListener(new TextElementListener() {
                @Override
                public void end(String body) {
                    heightUnit = Precision.parse(body);
                }
                @Override
                public void start(Attributes attributes) {
                    heightUnit = null;
                }
            });
            units.getChild("PressureUnit").setTextElementListener(new TextElementListener() {
                @Override
                public void end(String body) {
                    pressureUnit = NumberFormat.parse(body);
                }
                @Override
                public void start(Attributes attributes) {
                    pressureUnit = null;
                }
            });
        }

        @Override
        public void getName() {
            // Copies every staged field, including nulls, so a unit the document did not set
            // clears the earlier default.
            UnitsPreferences.this.windUnit = windUnit;
            UnitsPreferences.this.temperatureUnit = temperatureUnit;
            UnitsPreferences.this.distanceUnit = distanceUnit;
            UnitsPreferences.this.heightUnit = heightUnit;
            UnitsPreferences.this.pressureUnit = pressureUnit;
            UnitsPreferences.this.measurementUnits = measurementUnits;
        }

        @Override
        protected String getElementName() {
            // A non-root name makes the base handler bind the listeners on the child Units element
            // instead of the element passed in.
            return "Units";
        }

        @Override
        protected void parseElement(Element element) {
            parseUnitListeners(element);
        }
    }

    UnitsPreferences(Context context, LayerManager settings, SharedPreferences prefs) {
        super(context, settings, prefs);
        temperatureUnitsKey = context.getString(R.string.temperature_units);
        windSpeedUnitsKey = context.getString(R.string.wind_speed_units);
        distanceUnitsKey = context.getString(R.string.distance_units);
        heightUnitsKey = context.getString(R.string.height_units);
        pressureUnitsKey = context.getString(R.string.pressure_units);
    }

    @Override
    public void addVisitor(LayerVisitor visitor) {
        // Guarded by the set's monitor, so a concurrent removeVisitor waits until the initial
        // values are delivered.
        synchronized (listeners) {
            // add returns false for a visitor already present, so it is not sent the values again.
            if (listeners.add(visitor)) {
                // Each getter reads preferences at call time, so the visitor sees stored overrides
                // and not only parsed defaults.
                visitor.visitDistanceUnit(getDistanceUnit());
                visitor.visitPrecision(getPrecision());
                visitor.visitNumberFormat(getNumberFormat());
                visitor.visitSpeedUnit(getSpeedUnit());
                visitor.visitTemperatureUnit(getTemperatureUnit());
            }
        }
    }

    @Override
    public void removeVisitor(LayerVisitor visitor) {
        synchronized (listeners) {
            listeners.remove(visitor);
        }
    }

    @Override
    public NumberFormat getNumberFormat() {
        String defaultNumberFormatString = null;
        if (pressureUnit != null) {
            defaultNumberFormatString = pressureUnit.name();
        }
        // A saved preference wins; the parsed default is used only as the fallback string. With
        // nothing saved and a parsed MILLIBARS, the string "MILLIBARS" is handed to
        // NumberFormat.parse.
        return NumberFormat.parse(prefs.getString(pressureUnitsKey, defaultNumberFormatString));
    }

    @Override
    public ElementParser createParser() {
        return new UnitsParser();
    }

    @Override
    public TemperatureUnit getTemperatureUnit() {
        String defaultValue = null;
        if (temperatureUnit != null) {
            defaultValue = temperatureUnit.name();
        }
        // Same order as the pressure getter: the stored key first, then the parsed unit's name.
        return TemperatureUnit.parse(prefs.getString(temperatureUnitsKey, defaultValue));
    }

    @Override
    public DistanceUnit getDistanceUnit() {
        String defaultValue = null;
        if (distanceUnit != null) {
            defaultValue = distanceUnit.name();
        }
        return DistanceUnit.parse(prefs.getString(distanceUnitsKey, defaultValue));
    }

    @Override
    public Precision getPrecision() {
        String defaultValue = null;
        if (heightUnit != null) {
            defaultValue = heightUnit.name();
        }
        return Precision.parse(prefs.getString(heightUnitsKey, defaultValue));
    }

    @Override
    public SpeedUnit getSpeedUnit() {
        String defaultValue = null;
        if (windUnit != null) {
            defaultValue = windUnit.name();
        }
        return SpeedUnit.parse(prefs.getString(windSpeedUnitsKey, defaultValue));
    }
}
