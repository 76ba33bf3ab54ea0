package app.calrelin.res.values;

import com.sydania.news.R;

/** String resources of the map framework the code reads, by their names in the R that aapt makes. */
public final class CalreLinStrings {
    public static final int device_id = R.string.device_id;
    public static final int location_based_overlay_key = R.string.location_based_overlay_key;
    public static final int map_view_type = R.string.map_view_type;

    private CalreLinStrings() {
    }
}
