package app.weather.map.lib.util;

import java.text.DateFormat;
import java.util.Date;

import app.map.util.TextParser;

/**
 * Parses dates with a format that may be shared between threads.
 */
public final class DateParser {

    private DateParser() {
    }

    /**
     * @return the date, or null when the text does not match the format
     */
    public static Date parse(String text, DateFormat format) {
        // Delegating means callers share TextParser's locking on the format and get its null for a
        // null or unmatched text.
        return TextParser.parseDate(text, format);
    }
}
