/*
 * Maps layout names to fixed int identifiers, most of them for callout content, list items and
 * pagers, plus tide, progress and zoom names. Seven fields are constant expressions set where they
 * are declared, and 30 are blank finals assigned in the static block, which are read from this
 * class at run time. Values rise strictly in declaration order, from 2131493021 to 2131493110, so
 * none repeats. They also stay above every value in CalreLinIds, whose top is 2131296944.
 */
package app.calrelin.res;

public final class CalreLinLayouts {
    /**
     * Blank final: the static block must assign it exactly once, and as a non-constant it cannot
     * be a switch case label.
     */
    public static final int geo_callout_buoy_content_layout;
    public static final int geo_callout_buoy_list_item;
    public static final int geo_callout_coastal_content_layout;
    public static final int geo_callout_content_view_load_progress_layout;
    public static final int geo_callout_content_view_pager_page_indicator_icon;
    public static final int geo_callout_earthquake_content_layout;
    /**
     * Inline literal, so referencing classes keep their own copy of 2131493027 until they are
     * recompiled.
     */
    public static final int geo_callout_earthquake_legend = 2131493027;
    public static final int geo_callout_ewsd_storm_cell_content_layout;
    public static final int geo_callout_ewsd_storm_cell_content_no_details;
    /**
     * The four storm-cell list item component entries, 2131493030 to 2131493033, are inline, while
     * the neighbouring seek bar, text view and list entries resume at 034 through the static
     * block.
     */
    public static final int geo_callout_ewsd_storm_cell_list_item_component_help_button = 2131493030;
    public static final int geo_callout_ewsd_storm_cell_list_item_component_help_info_arrow = 2131493031;
    public static final int geo_callout_ewsd_storm_cell_list_item_component_help_info_text = 2131493032;
    public static final int geo_callout_ewsd_storm_cell_list_item_component_title = 2131493033;
    public static final int geo_callout_ewsd_storm_cell_list_item_seek_bar_layout;
    public static final int geo_callout_ewsd_storm_cell_list_item_text_view_layout;
    public static final int geo_callout_ewsd_storm_cell_list_layout;
    public static final int geo_callout_hurricane_content_layout;
    public static final int geo_callout_list_item;
    public static final int geo_callout_pressure_center_content_layout;
    public static final int geo_callout_pressure_center_list_item;
    public static final int geo_callout_storm_cell_content_layout;
    public static final int geo_callout_stormcell_legend = 2131493042;
    public static final int geo_callout_tide_content_layout;
    /**
     * Inline at 2131493044, it sits between the tide content layout (043) and the pager item
     * layout (045), both assigned in the static block.
     */
    public static final int geo_callout_traffic_incident_content_layout = 2131493044;
    public static final int geo_callout_traffic_incident_content_pager_item_layout;
    public static final int geo_callout_traffic_incident_content_pager_item_layout_land;
    public static final int geo_callout_traffic_incident_content_pager_layout;
    public static final int geo_callout_tropical_model_track_content_layout;
    public static final int geo_callout_tropical_model_track_list_item;
    public static final int geo_callout_watchwarning_content_layout;
    public static final int geo_callout_ww_list_item;
    public static final int map_geo_callout_view;
    public static final int map_geo_callout_view_full_screen;
    /**
     * The values jump from 2131493053 to 2131493082 here, and again to 2131493109 for
     * wsi_map_progress_indicator.
     */
    public static final int tide_calrelin_item_row;
    public static final int tide_calrelin_list_item;
    public static final int wsi_map_progress_indicator;
    public static final int zoom_controls;

    static {
        geo_callout_buoy_content_layout = 2131493021;
        geo_callout_buoy_list_item = 2131493022;
        geo_callout_coastal_content_layout = 2131493023;
        geo_callout_content_view_load_progress_layout = 2131493024;
        geo_callout_content_view_pager_page_indicator_icon = 2131493025;
        geo_callout_earthquake_content_layout = 2131493026;
        geo_callout_ewsd_storm_cell_content_layout = 2131493028;
        geo_callout_ewsd_storm_cell_content_no_details = 2131493029;
        geo_callout_ewsd_storm_cell_list_item_seek_bar_layout = 2131493034;
        geo_callout_ewsd_storm_cell_list_item_text_view_layout = 2131493035;
        geo_callout_ewsd_storm_cell_list_layout = 2131493036;
        geo_callout_hurricane_content_layout = 2131493037;
        geo_callout_list_item = 2131493038;
        geo_callout_pressure_center_content_layout = 2131493039;
        geo_callout_pressure_center_list_item = 2131493040;
        geo_callout_storm_cell_content_layout = 2131493041;
        geo_callout_tide_content_layout = 2131493043;
        geo_callout_traffic_incident_content_pager_item_layout = 2131493045;
        geo_callout_traffic_incident_content_pager_item_layout_land = 2131493046;
        geo_callout_traffic_incident_content_pager_layout = 2131493047;
        geo_callout_tropical_model_track_content_layout = 2131493048;
        geo_callout_tropical_model_track_list_item = 2131493049;
        geo_callout_watchwarning_content_layout = 2131493050;
        geo_callout_ww_list_item = 2131493051;
        map_geo_callout_view = 2131493052;
        map_geo_callout_view_full_screen = 2131493053;
        tide_calrelin_item_row = 2131493082;
        tide_calrelin_list_item = 2131493083;
        wsi_map_progress_indicator = 2131493109;
        zoom_controls = 2131493110;
    }
}
