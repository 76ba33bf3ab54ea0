package app.map.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Parses configuration text; numbers fall back to the given default when the text is null or not
 * a number.
 */
public final class TextParser {

    private TextParser() {
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            // A null text throws NullPointerException on trim, which is caught like a bad number.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String text, float defaultValue) {
        try {
            // Float.parseFloat also accepts "NaN", "Infinity" and a trailing f, so those do not
            // fall back to the default.
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String text, double defaultValue) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * True only for "true" in any case, ignoring surrounding space.
     */
    public static boolean parseBoolean(String text) {
        return text != null && Boolean.parseBoolean(text.trim());
    }

    /**
     * @return the parsed date, or null when the text is null or does not match the format
     */
    public static Date parseDate(String text, DateFormat format) {
        if (text == null) {
            return null;
        }
        try {
            // DateFormat is not thread-safe; locking on the format serializes all callers that
            // share it.
            synchronized (format) {
                return format.parse(text.trim());
            }
        } catch (ParseException e) {
            return null;
        }
    }
}
