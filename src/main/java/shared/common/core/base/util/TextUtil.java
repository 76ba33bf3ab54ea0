package shared.common.core.base.util;

/**
 * Small text helpers for configuration values.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /**
     * Trimmed text; null gives "".
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Removes a trailing separator plus variant, e.g. ("legend_wind_mph", "_", {"mph", "kph"})
     * gives "legend_wind"; the text comes back unchanged (the same instance) when no variant ends
     * it.
     */
    public static String stripVariant(String text, String separator, String[] variants) {
        // Variants are tried in array order, and the first one that ends the text wins.
        for (String variant : variants) {
            String suffix = separator + variant;
            // The length check leaves text that is only the suffix, such as "_mph", unchanged
            // instead of empty.
            if (text.endsWith(suffix) && text.length() > suffix.length()) {
                return text.substring(0, text.length() - suffix.length());
            }
        }
        return text;
    }
}
