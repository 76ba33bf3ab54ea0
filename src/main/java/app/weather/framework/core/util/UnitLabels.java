package app.weather.framework.core.util;

import android.content.res.Resources;

import com.belronor.android.framework.map.util.units.DistanceUnit;
import com.belronor.android.framework.map.util.units.Visitable;

/**
 * Unit suffixes for values drawn on the map.
 */
public final class UnitLabels {

    private UnitLabels() {
    }

    /**
     * The distance unit suffix of the current units, e.g. " mi"; "" without units.
     */
    public static String label(Resources resources, Visitable units) {
        DistanceUnit unit = units == null ? null : units.getDistanceUnit();
        if (unit == null) {
            return "";
        }
        // Only KM and NMI have their own labels; every other unit, including any added later,
        // shows " mi".
        switch (unit) {
            case KM:
                return " km";
            case NMI:
                return " nm";
            default:
                return " mi";
        }
    }
}
