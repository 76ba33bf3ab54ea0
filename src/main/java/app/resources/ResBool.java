package app.resources;

import com.sydania.news.R;

/** Boolean resources the code reads, by their names in the R that aapt makes. */
public final class ResBool {
    /**
     * Ids, not values; read them with Resources.getBoolean, whose result can vary with resource
     * qualifiers.
     */
    public static final int enable_debug_features = R.bool.enable_debug_features;
    public static final int frn_ams_enabled = R.bool.frn_ams_enabled;
    public static final int is_tablet = R.bool.is_tablet;

    private ResBool() {
    }
}
