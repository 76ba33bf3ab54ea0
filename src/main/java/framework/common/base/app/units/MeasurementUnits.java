package framework.common.base.app.units;

import java.util.Locale;

/**
 * A whole system of display units.
 */
public enum MeasurementUnits {
    ENGLISH, METRIC;

    /**
     * Case-insensitive; null or unknown text gives null.
     */
    public static MeasurementUnits parse(String name) {
        if (name != null) {
            try {
                // Locale.ROOT keeps the case change the same on every device, so " metric " gives
                // METRIC.
                return valueOf(name.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignore) {
            }
        }
        return null;
    }
}
