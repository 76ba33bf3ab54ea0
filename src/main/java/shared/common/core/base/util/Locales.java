package shared.common.core.base.util;

import java.util.Locale;

/**
 * Locale used where text must not depend on the device settings.
 */
public final class Locales {
    /**
     * A fixed locale, so text built with it does not change with the device language.
     */
    public static final Locale DEFAULT_LOCALE = Locale.US;

    private Locales() {
    }
}
