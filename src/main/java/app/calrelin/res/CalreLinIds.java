/*
 * Maps names to fixed int identifiers, grouped around callout, tide, buoy, map-type and zoom
 * names, for other code to look up by name. Two assignment styles are mixed: 51 fields get their
 * value in their declaration and 57 blank finals get it in the static block. The first kind are
 * compile-time constants, copied into each referencing class when it is compiled. The second kind
 * are read from this class at run time, after it is initialized. Values rise strictly in
 * declaration order, from 2131296319 to 2131296944, so no two fields share a value.
 */
package app.calrelin.res;

/**
 * Being final blocks subclassing, but with no constructor declared the default public one still
 * exists; every member is static, so an instance carries nothing.
 */
public final class CalreLinIds {
    /**
     * Fields initialized here with a literal are constant expressions. A class that reads
     * adjust_height keeps its own copy of 2131296319, so changing it here takes effect only where
     * callers are recompiled too.
     */
    public static final int adjust_height = 2131296319;
    public static final int adjust_width = 2131296320;
    public static final int auto = 2131296326;
    /**
     * Declared without a value, so it is not a constant expression. Java requires the static block
     * to assign it exactly once, and it cannot serve as a switch case label or annotation value.
     */
    public static final int buoy_geo_callout_date;
    public static final int buoy_geo_callout_first_column;
    public static final int buoy_geo_callout_name;
    public static final int buoy_geo_callout_second_column;
    public static final int buoy_calrelin_content;
    /**
     * Placed after buoy_calrelin_content (2131296350) and before frameLayout1 (2131296451), which
     * keeps the ascending order; a new name needs a value that fits between its neighbours to
     * preserve it.
     */
    public static final int dark = 2131296396;
    public static final int frameLayout1 = 2131296451;
    public static final int gc_coastal_row;
    public static final int gc_ww_row;
    public static final int geo_callout_close_btn;
    public static final int geo_callout_content;
    public static final int geo_callout_content_container;
    /**
     * At 2131296645 this inline constant sits between container (644) and view_pager (646), both
     * assigned in the static block. Value order follows the names, not the assignment style.
     */
    public static final int geo_callout_content_page_indicator_holder = 2131296645;
    public static final int geo_callout_content_view_pager;
    public static final int geo_callout_content_view_pager_page_indicator;
    public static final int geo_callout_costal_desc;
    /**
     * The earthquake legend entries run contiguously from 2131296649 to 2131296656, each one above
     * the last.
     */
    public static final int geo_callout_earth_quake_legend_anchor = 2131296649;
    public static final int geo_callout_earth_quake_legend_image_1 = 2131296650;
    public static final int geo_callout_earth_quake_legend_image_2 = 2131296651;
    public static final int geo_callout_earth_quake_legend_image_3 = 2131296652;
    public static final int geo_callout_earth_quake_legend_text_1 = 2131296653;
    public static final int geo_callout_earth_quake_legend_text_2 = 2131296654;
    public static final int geo_callout_earthquake_legend_sep_1 = 2131296655;
    public static final int geo_callout_earthquake_legend_sep_3 = 2131296656;
    /**
     * The storm-cell header and legend-anchor values 2131296657 to 2131296659 are inline, while
     * the entries that follow continue at 2131296660 through the static block.
     */
    public static final int geo_callout_ewsd_storm_cell_content_header_movement_label = 2131296657;
    public static final int geo_callout_ewsd_storm_cell_content_header_time_label = 2131296658;
    public static final int geo_callout_ewsd_storm_cell_content_legend_anchor = 2131296659;
    public static final int geo_callout_ewsd_storm_cell_content_legend_icon;
    public static final int geo_callout_ewsd_storm_cell_content_legend_movement_value;
    public static final int geo_callout_ewsd_storm_cell_content_legend_time_value;
    public static final int geo_callout_ewsd_storm_cell_content_legend_title;
    public static final int geo_callout_ewsd_storm_cell_content_view_list_item_description;
    public static final int geo_callout_ewsd_storm_cell_list_item_help_info_arrow;
    public static final int geo_callout_ewsd_storm_cell_list_item_help_info_button;
    public static final int geo_callout_ewsd_storm_cell_list_item_help_info_container;
    public static final int geo_callout_ewsd_storm_cell_list_item_help_info_text;
    public static final int geo_callout_ewsd_storm_cell_list_item_seek_bar;
    public static final int geo_callout_ewsd_storm_cell_list_item_seek_bar_end_label;
    public static final int geo_callout_ewsd_storm_cell_list_item_seek_bar_start_label;
    public static final int geo_callout_ewsd_storm_cell_list_item_title;
    /**
     * The hurricane legend entries fill 2131296673 to 2131296677, directly after the storm-cell
     * list item title at 672.
     */
    public static final int geo_callout_hurricane_legend_col_mid = 2131296673;
    public static final int geo_callout_hurricane_legend_sep_1 = 2131296674;
    public static final int geo_callout_hurricane_legend_sep_2 = 2131296675;
    public static final int geo_callout_hurricane_legend_sep_3 = 2131296676;
    public static final int geo_callout_hurricane_legend_sep_4 = 2131296677;
    public static final int geo_callout_icon;
    public static final int geo_callout_legend_hurricane_legend_label;
    public static final int geo_callout_list_separator;
    /**
     * Within the traffic incident group, content (681), footer (686) and header (687) are inline,
     * while next, previous, description, end time, icon, severity, start time and type are blank
     * finals, interleaved by value.
     */
    public static final int geo_callout_pager_traffic_incident_content = 2131296681;
    public static final int geo_callout_pager_traffic_incident_content_next;
    public static final int geo_callout_pager_traffic_incident_content_previous;
    public static final int geo_callout_pager_traffic_incident_description;
    public static final int geo_callout_pager_traffic_incident_end_time;
    public static final int geo_callout_pager_traffic_incident_footer = 2131296686;
    public static final int geo_callout_pager_traffic_incident_header = 2131296687;
    public static final int geo_callout_pager_traffic_incident_icon;
    public static final int geo_callout_pager_traffic_incident_severity;
    public static final int geo_callout_pager_traffic_incident_start_time;
    public static final int geo_callout_pager_traffic_incident_type;
    public static final int geo_callout_pressure_center_list_item_image_text;
    public static final int geo_callout_pressure_center_list_item_text;
    /**
     * The storm-cell legend entries fill 2131296694 to 2131296700 without gaps.
     */
    public static final int geo_callout_stormcell_legend_sep1 = 2131296694;
    public static final int geo_callout_stormcell_legend_sep2 = 2131296695;
    public static final int geo_callout_stormcell_legend_sep3 = 2131296696;
    public static final int geo_callout_stormcell_legend_text_1 = 2131296697;
    public static final int geo_callout_stormcell_legend_text_2 = 2131296698;
    public static final int geo_callout_stormcell_legend_text_3 = 2131296699;
    public static final int geo_callout_stormcell_legend_text_4 = 2131296700;
    public static final int geo_callout_text;
    public static final int geo_callout_title;
    public static final int geo_callout_traffic_incident_content_view_pager_dismiss_button;
    public static final int geo_callout_traffic_incident_content_view_pager_dismiss_label;
    /**
     * The tropical model track labels (705 to 708) are inline, and the matching value fields
     * continue at 709 to 711 through the static block.
     */
    public static final int geo_callout_tropical_model_track_list_item_image = 2131296705;
    public static final int geo_callout_tropical_model_track_list_item_label_name = 2131296706;
    public static final int geo_callout_tropical_model_track_list_item_label_number = 2131296707;
    public static final int geo_callout_tropical_model_track_list_item_label_type = 2131296708;
    public static final int geo_callout_tropical_model_track_list_item_value_name;
    public static final int geo_callout_tropical_model_track_list_item_value_number;
    public static final int geo_callout_tropical_model_track_list_item_value_type;
    public static final int geo_callout_ww_desc;
    public static final int geo_callout_ww_title;
    /**
     * From here on, values skip ranges: the callout block ends at 2131296713 with
     * geo_callout_ww_title, and hybrid follows at 2131296721.
     */
    public static final int hybrid = 2131296721;
    public static final int icon_only = 2131296724;
    public static final int light = 2131296746;
    public static final int map_geo_callout_view_header = 2131296753;
    public static final int map_geo_callout_view_separator = 2131296754;
    public static final int need_to_save2 = 2131296774;
    public static final int none = 2131296778;
    public static final int normal = 2131296779;
    public static final int progress_indicator = 2131296810;
    public static final int satellite = 2131296821;
    public static final int standard = 2131296868;
    public static final int terrain = 2131296885;
    /**
     * The tide entries cover 2131296902 to 2131296909; only the first and last are inline.
     */
    public static final int tide_callout_row_0 = 2131296902;
    public static final int tide_geo_callout_height_column;
    public static final int tide_geo_callout_name;
    public static final int tide_geo_callout_time_column;
    public static final int tide_geo_callout_type_column;
    public static final int tide_calrelin_content;
    public static final int tide_calrelin_table;
    public static final int tide_table_row = 2131296909;
    public static final int wide = 2131296937;
    /**
     * The three zoom entries are the highest values in the class, 2131296942 to 2131296944.
     */
    public static final int zoom_center_btn;
    public static final int zoom_in_btn;
    public static final int zoom_out_btn;

    static {
        buoy_geo_callout_date = 2131296346;
        buoy_geo_callout_first_column = 2131296347;
        buoy_geo_callout_name = 2131296348;
        buoy_geo_callout_second_column = 2131296349;
        buoy_calrelin_content = 2131296350;
        gc_coastal_row = 2131296640;
        gc_ww_row = 2131296641;
        geo_callout_close_btn = 2131296642;
        geo_callout_content = 2131296643;
        geo_callout_content_container = 2131296644;
        geo_callout_content_view_pager = 2131296646;
        geo_callout_content_view_pager_page_indicator = 2131296647;
        geo_callout_costal_desc = 2131296648;
        geo_callout_ewsd_storm_cell_content_legend_icon = 2131296660;
        geo_callout_ewsd_storm_cell_content_legend_movement_value = 2131296661;
        geo_callout_ewsd_storm_cell_content_legend_time_value = 2131296662;
        geo_callout_ewsd_storm_cell_content_legend_title = 2131296663;
        geo_callout_ewsd_storm_cell_content_view_list_item_description = 2131296664;
        geo_callout_ewsd_storm_cell_list_item_help_info_arrow = 2131296665;
        geo_callout_ewsd_storm_cell_list_item_help_info_button = 2131296666;
        geo_callout_ewsd_storm_cell_list_item_help_info_container = 2131296667;
        geo_callout_ewsd_storm_cell_list_item_help_info_text = 2131296668;
        geo_callout_ewsd_storm_cell_list_item_seek_bar = 2131296669;
        geo_callout_ewsd_storm_cell_list_item_seek_bar_end_label = 2131296670;
        geo_callout_ewsd_storm_cell_list_item_seek_bar_start_label = 2131296671;
        geo_callout_ewsd_storm_cell_list_item_title = 2131296672;
        geo_callout_icon = 2131296678;
        geo_callout_legend_hurricane_legend_label = 2131296679;
        geo_callout_list_separator = 2131296680;
        geo_callout_pager_traffic_incident_content_next = 2131296682;
        geo_callout_pager_traffic_incident_content_previous = 2131296683;
        geo_callout_pager_traffic_incident_description = 2131296684;
        geo_callout_pager_traffic_incident_end_time = 2131296685;
        geo_callout_pager_traffic_incident_icon = 2131296688;
        geo_callout_pager_traffic_incident_severity = 2131296689;
        geo_callout_pager_traffic_incident_start_time = 2131296690;
        geo_callout_pager_traffic_incident_type = 2131296691;
        geo_callout_pressure_center_list_item_image_text = 2131296692;
        geo_callout_pressure_center_list_item_text = 2131296693;
        geo_callout_text = 2131296701;
        geo_callout_title = 2131296702;
        geo_callout_traffic_incident_content_view_pager_dismiss_button = 2131296703;
        geo_callout_traffic_incident_content_view_pager_dismiss_label = 2131296704;
        geo_callout_tropical_model_track_list_item_value_name = 2131296709;
        geo_callout_tropical_model_track_list_item_value_number = 2131296710;
        geo_callout_tropical_model_track_list_item_value_type = 2131296711;
        geo_callout_ww_desc = 2131296712;
        geo_callout_ww_title = 2131296713;
        tide_geo_callout_height_column = 2131296903;
        tide_geo_callout_name = 2131296904;
        tide_geo_callout_time_column = 2131296905;
        tide_geo_callout_type_column = 2131296906;
        tide_calrelin_content = 2131296907;
        tide_calrelin_table = 2131296908;
        zoom_center_btn = 2131296942;
        zoom_in_btn = 2131296943;
        zoom_out_btn = 2131296944;
    }
}
