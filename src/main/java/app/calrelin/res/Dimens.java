/*
 * Declares named int constants for dimensions used by a seek-bar badge, the geo callout views
 * (page indicator, storm cell legend and list items, traffic incident pager, pressure centre and
 * tropical model track items), the pressure centre overlay text and shadow, and the zoom control
 * buttons. Each is a public static final int with a literal initialiser, so it is a compile-time
 * constant inlined wherever it is read. Other classes pick up a changed value only after they are
 * recompiled.
 */
package app.calrelin.res;

/**
 * Final and made only of static fields, so it is used through its constants rather than through
 * instances or subclasses.
 */
public final class Dimens {
	public static final int controllable_seek_bar_with_badge_text_size = 2131165290;
	/**
	 * The geo callout block runs from here to the tropical model track text size, and each value
	 * is exactly one more than the line above it.
	 */
	public static final int geo_callout_content_view_min_height = 2131165583;
	public static final int geo_callout_content_view_pager_page_indicator_icon_padding = 2131165584;
	public static final int geo_callout_content_view_pager_page_indicator_icon_size = 2131165585;
	public static final int geo_callout_content_view_pager_page_indicator_icon_stroke_size = 2131165586;
	public static final int geo_callout_content_view_pager_page_indicator_margin_top = 2131165587;
	public static final int geo_callout_content_view_pager_page_indicator_padding_left_right = 2131165588;
	/**
	 * Storm cell entries split into the legend (height, icon size, and title, label and value
	 * text) and the list items (description, help info button and arrow, seek bar container, label
	 * and progress drawable).
	 */
	public static final int geo_callout_ewsd_content_height = 2131165589;
	public static final int geo_callout_ewsd_content_no_details_available_text_size = 2131165590;
	public static final int geo_callout_ewsd_storm_cell_content_view_padding = 2131165591;
	public static final int geo_callout_ewsd_storm_cell_legend_details_top_bottom_padding = 2131165592;
	public static final int geo_callout_ewsd_storm_cell_legend_height = 2131165593;
	public static final int geo_callout_ewsd_storm_cell_legend_icon_size = 2131165594;
	public static final int geo_callout_ewsd_storm_cell_legend_label_text = 2131165595;
	public static final int geo_callout_ewsd_storm_cell_legend_title_text = 2131165596;
	public static final int geo_callout_ewsd_storm_cell_legend_title_width = 2131165597;
	public static final int geo_callout_ewsd_storm_cell_legend_value_text = 2131165598;
	public static final int geo_callout_ewsd_storm_cell_list_item_description_padding_left = 2131165599;
	public static final int geo_callout_ewsd_storm_cell_list_item_description_width = 2131165600;
	public static final int geo_callout_ewsd_storm_cell_list_item_help_info_arrow_size = 2131165601;
	public static final int geo_callout_ewsd_storm_cell_list_item_help_info_button_size = 2131165602;
	public static final int geo_callout_ewsd_storm_cell_list_item_help_info_text_padding = 2131165603;
	public static final int geo_callout_ewsd_storm_cell_list_item_seek_bar_container_padding_left = 2131165604;
	public static final int geo_callout_ewsd_storm_cell_list_item_seek_bar_label_padding_top = 2131165605;
	public static final int geo_callout_ewsd_storm_cell_list_item_seek_bar_padding_left_right = 2131165606;
	/**
	 * These progress drawable sizes pair by name with the matching drawable constant in Drawables
	 * and colour constant in Colors.
	 */
	public static final int geo_callout_ewsd_storm_cell_list_item_seek_bar_progress_drawable_max_height = 2131165607;
	public static final int geo_callout_ewsd_storm_cell_list_item_seek_bar_progress_drawable_padding_left_right = 2131165608;
	public static final int geo_callout_ewsd_storm_cell_list_item_seek_bar_progress_drawable_radius = 2131165609;
	public static final int geo_callout_ewsd_storm_cell_list_item_seek_bar_progress_drawable_stroke_width = 2131165610;
	public static final int geo_callout_ewsd_storm_cell_list_item_text_size = 2131165611;
	public static final int geo_callout_items_divider_height = 2131165612;
	/**
	 * Traffic incident pager sizes cover the text sizes for description, severity, start and end
	 * time, and type, plus the icon, navigation icon and footer widths. The dismiss button sizes
	 * sit further down under the content view pager name.
	 */
	public static final int geo_callout_pager_traffic_incident_description_text_size = 2131165613;
	public static final int geo_callout_pager_traffic_incident_footer_width = 2131165614;
	public static final int geo_callout_pager_traffic_incident_icon_size = 2131165615;
	public static final int geo_callout_pager_traffic_incident_navigation_icon_width = 2131165616;
	public static final int geo_callout_pager_traffic_incident_severity_text_size = 2131165617;
	public static final int geo_callout_pager_traffic_incident_start_end_time_text_size = 2131165618;
	public static final int geo_callout_pager_traffic_incident_type_text_size = 2131165619;
	public static final int geo_callout_pressure_center_list_item_image_text_margin = 2131165620;
	public static final int geo_callout_pressure_center_list_item_padding_top_bottom = 2131165621;
	public static final int geo_callout_traffic_incident_content_view_pager_dismiss_button_height = 2131165622;
	public static final int geo_callout_traffic_incident_content_view_pager_dismiss_label_min_width = 2131165623;
	public static final int geo_callout_tropical_model_track_list_item_image_margin = 2131165624;
	public static final int geo_callout_tropical_model_track_list_item_image_size = 2131165625;
	public static final int geo_callout_tropical_model_track_list_item_padding_top_bottom = 2131165626;
	public static final int geo_callout_tropical_model_track_text_size = 2131165627;
	/**
	 * The overlay shadow delta and radius pair by name with the text shadow colour in Colors.
	 * After the callout block the values jump, then run consecutively for these three entries.
	 */
	public static final int pressure_center_overlay_text_shadow_delta = 2131165701;
	public static final int pressure_center_overlay_text_shadow_radius = 2131165702;
	public static final int pressure_center_overlay_text_size = 2131165703;
	/**
	 * Set apart from the overlay entries by a further gap in value, just as the first entry sits
	 * apart from the callout block.
	 */
	public static final int zoom_controls_button_size = 2131165716;
}
