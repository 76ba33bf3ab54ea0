package app.resources;

import com.sydania.news.R;

/** String array resources the code reads, by their names in the R that aapt makes. */
public final class StringArrays {
    /**
     * These are ids; read the items with Resources.getStringArray. A renamed or removed array
     * stops the build on its line.
     */
    public static final int frn_layer_analytics_values = R.array.frn_layer_analytics_values;
    public static final int frn_layer_values = R.array.frn_layer_values;
    public static final int frn_layers = R.array.frn_layers;
    public static final int frn_map_type_values = R.array.frn_map_type_values;
    public static final int frn_map_types = R.array.frn_map_types;
    public static final int frn_overlay_radar_values = R.array.frn_overlay_radar_values;
    public static final int frn_overlay_traffic_values = R.array.frn_overlay_traffic_values;
    public static final int frn_overlays_radar = R.array.frn_overlays_radar;
    public static final int frn_overlays_traffic = R.array.frn_overlays_traffic;

    private StringArrays() {
    }
}
