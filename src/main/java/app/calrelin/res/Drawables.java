/*
 * Declares named int constants for drawable images named for buoys, tides, storms, hurricanes and
 * earthquakes, plus legend images per measure and unit, radar and sweep graphics, traffic incident
 * icons, callout backgrounds and controls, and sign-in and zoom button states. Each is a public
 * static final int with a literal initialiser, so it is a compile-time constant copied into every
 * class that reads it. A changed value is seen there only after that class is recompiled.
 */
package app.calrelin.res;

/**
 * Final and purely static. Constants are read by name, and their values increase down the list.
 */
public final class Drawables {
	public static final int buoy = 2131230825;
	public static final int common_full_open_on_phone = 2131230852;
	/**
	 * Sign-in icon and text images each come as a dark and a light set with a base, focused and
	 * normal entry. The values skip a few integers between the sets.
	 */
	public static final int common_google_signin_btn_icon_dark = 2131230853;
	public static final int common_google_signin_btn_icon_dark_focused = 2131230854;
	public static final int common_google_signin_btn_icon_dark_normal = 2131230855;
	public static final int common_google_signin_btn_icon_light = 2131230858;
	public static final int common_google_signin_btn_icon_light_focused = 2131230859;
	public static final int common_google_signin_btn_icon_light_normal = 2131230860;
	public static final int common_google_signin_btn_text_dark = 2131230862;
	public static final int common_google_signin_btn_text_dark_focused = 2131230863;
	public static final int common_google_signin_btn_text_dark_normal = 2131230864;
	public static final int common_google_signin_btn_text_light = 2131230867;
	public static final int common_google_signin_btn_text_light_focused = 2131230868;
	public static final int common_google_signin_btn_text_light_normal = 2131230869;
	public static final int currently_selected_location = 2131230871;
	public static final int depression = 2131230872;
	/**
	 * Four earthquake images, suffixed 1 to 4 and consecutive in value.
	 */
	public static final int earthquake_date1 = 2131230879;
	public static final int earthquake_date2 = 2131230880;
	public static final int earthquake_date3 = 2131230881;
	public static final int earthquake_date4 = 2131230882;
	public static final int geo_callout_content_background = 2131231032;
	public static final int geo_callout_content_view_pager_page_indicator_icon_active = 2131231033;
	public static final int geo_callout_content_view_pager_page_indicator_icon_inactive = 2131231034;
	/**
	 * The page indicator and the help info button each have plain entries beside a selector entry,
	 * and the help button also has a pressed one.
	 */
	public static final int geo_callout_content_view_pager_page_indicator_icon_selector = 2131231035;
	public static final int geo_callout_ewsd_storm_cell_list_item_help_info_button_icon = 2131231036;
	public static final int geo_callout_ewsd_storm_cell_list_item_help_info_button_icon_pressed = 2131231037;
	public static final int geo_callout_ewsd_storm_cell_list_item_help_info_button_icon_selector = 2131231038;
	public static final int geo_callout_ewsd_storm_cell_list_item_seek_bar_progress_drawable = 2131231039;
	public static final int geo_callout_header_background = 2131231040;
	public static final int geo_callout_traffic_incident_countdown_label_bg = 2131231041;
	public static final int hail_new = 2131231044;
	public static final int helpcallout_arrow = 2131231045;
	/**
	 * Hurricane images come in a base form plus green, red and yellow variants. The stormcast
	 * triangles below add orange to those three colours.
	 */
	public static final int hurricane = 2131231046;
	public static final int hurricane_green = 2131231047;
	public static final int hurricane_red = 2131231048;
	public static final int hurricane_yellow = 2131231049;
	/**
	 * Legend images carry their unit in the name: kph or mph for snow and wind speed, and c or f
	 * for temperature and water. Road index, precipitation and traffic have a single entry each.
	 */
	public static final int legendroadindex = 2131231062;
	public static final int legendsprecipitation = 2131231063;
	public static final int legendssnow_kph = 2131231064;
	public static final int legendssnow_mph = 2131231065;
	public static final int legendstemp_c = 2131231066;
	public static final int legendstemp_f = 2131231067;
	public static final int legendstraffic = 2131231068;
	public static final int legendswater_c = 2131231069;
	public static final int legendswater_f = 2131231070;
	public static final int legendswindspeed_kph = 2131231071;
	public static final int legendswindspeed_mph = 2131231072;
	public static final int lightningbolt_icon = 2131231073;
	public static final int meso_new = 2131231074;
	public static final int no_data = 2131231087;
	public static final int non_svr_new = 2131231088;
	public static final int pinhead = 2131231101;
	public static final int popup_close_button_img = 2131231102;
	public static final int popupclosebutn = 2131231103;
	public static final int popupclosebutn_pressed = 2131231104;
	/**
	 * The radar active, off and on images sit next to the sweep grid, sweeping arm and radar grid
	 * images, with consecutive values through the tide entry.
	 */
	public static final int radar_active = 2131231105;
	public static final int radar_off = 2131231106;
	public static final int radar_on = 2131231107;
	public static final int stormcast_triangle_green = 2131231108;
	public static final int stormcast_triangle_orange = 2131231109;
	public static final int stormcast_triangle_red = 2131231110;
	public static final int stormcast_triangle_yellow = 2131231111;
	public static final int sweep_none_grid = 2131231112;
	public static final int sweeping_arm_white_40_perc = 2131231113;
	public static final int sweeping_radar_grid_diagonal = 2131231114;
	public static final int sweeping_radar_grid_rings = 2131231115;
	public static final int tide = 2131231116;
	/**
	 * Traffic images run consecutively from breakdown to visibility, including two arrow entries.
	 */
	public static final int traffic_breakdown = 2131231119;
	public static final int traffic_clearing = 2131231120;
	public static final int traffic_closure = 2131231121;
	public static final int traffic_con = 2131231122;
	public static final int traffic_control = 2131231123;
	public static final int traffic_event = 2131231124;
	public static final int traffic_flooding = 2131231125;
	public static final int traffic_flow = 2131231126;
	public static final int traffic_hazard = 2131231127;
	public static final int traffic_incident = 2131231128;
	public static final int traffic_incidents_left_arrow = 2131231129;
	public static final int traffic_incidents_right_arrow = 2131231130;
	public static final int traffic_misc = 2131231131;
	public static final int traffic_obstruction = 2131231132;
	public static final int traffic_service_disruption = 2131231133;
	public static final int traffic_slippery = 2131231134;
	public static final int traffic_visibility = 2131231135;
	/**
	 * The tropical and tvs entries continue that same run.
	 */
	public static final int tropical_model_track = 2131231136;
	public static final int tropical_storm = 2131231137;
	public static final int tvs_debris = 2131231138;
	public static final int tvs_new = 2131231139;
	/**
	 * Zoom in and zoom out each have normal, pressed and selector entries, while the centre button
	 * has one; all seven values are consecutive.
	 */
	public static final int zoom_center_btn = 2131231168;
	public static final int zoom_in_btn = 2131231169;
	public static final int zoom_in_btn_pressed = 2131231170;
	public static final int zoom_in_btn_selector = 2131231171;
	public static final int zoom_out_btn = 2131231172;
	public static final int zoom_out_btn_pressed = 2131231173;
	public static final int zoom_out_btn_selector = 2131231174;
}
