package app.map;

import com.sydania.news.R;

/** String resources of the map framework's layer settings the code reads, by their names in the R that aapt makes. */
public final class StringRes {
    public static final int basemap_layer_type = R.string.basemap_layer_type;
    public static final int layer_data_display_mode = R.string.layer_data_display_mode;
    public static final int layer_time_display_mode = R.string.layer_time_display_mode;
    public static final int layer_type = R.string.layer_type;
    public static final int settings_none_layer_selected = R.string.settings_none_layer_selected;
    public static final int sweeping_radar_grid = R.string.sweeping_radar_grid;

    private StringRes() {
    }
}
