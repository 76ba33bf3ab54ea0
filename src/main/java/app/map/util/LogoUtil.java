package app.map.util;

import android.content.Context;

import java.util.Locale;

/**
 * Turns logo and legend file names from the configuration into drawable resource ids.
 */
public final class LogoUtil {

    private LogoUtil() {
    }

    /**
     * The drawable name for a file name: lower case, without folder or extension, e.g.
     * "img/Legend_Radar.png" gives "legend_radar"; null stays null.
     */
    public static String toLogoName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = fileName.trim();
        // lastIndexOf gives -1 without a slash, so the whole name is kept.
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves names that start with a dot, like ".png", whole.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // Locale.ROOT avoids locale-specific case rules, such as the Turkish dotless i.
        return name.toLowerCase(Locale.ROOT);
    }

    /**
     * @return the id of the app's drawable with that name, or defaultId when there is none
     */
    public static int resolveLogo(String name, Context context, int defaultId) {
        if (name == null || name.isEmpty()) {
            return defaultId;
        }
        // getIdentifier returns 0 when the app has no drawable with that name.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : defaultId;
    }
}
