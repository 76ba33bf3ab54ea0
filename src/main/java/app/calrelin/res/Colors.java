/*
 * Declares named int constants for colours, grouped by prefix: sign-in button text states, a
 * seek-bar badge, geo callout parts, pressure-centre overlay text, tropical model track report
 * types and weather front lines. Every field is public static final with a literal initialiser, so
 * Java treats it as a compile-time constant and copies its value into each class that reads it. A
 * changed value reaches those classes only when they are recompiled.
 */
package app.calrelin.res;

/**
 * Holds nothing but static constants. Being final, it cannot be subclassed, and nothing in this
 * class creates an instance.
 */
public final class Colors {
	/**
	 * The sign-in text colours come in dark and light sets, each with a base entry plus default,
	 * disabled, focused and pressed variants, and they are numbered consecutively across both
	 * sets.
	 */
	public static final int common_google_signin_btn_text_dark = 2131099722;
	public static final int common_google_signin_btn_text_dark_default = 2131099723;
	public static final int common_google_signin_btn_text_dark_disabled = 2131099724;
	public static final int common_google_signin_btn_text_dark_focused = 2131099725;
	public static final int common_google_signin_btn_text_dark_pressed = 2131099726;
	public static final int common_google_signin_btn_text_light = 2131099727;
	public static final int common_google_signin_btn_text_light_default = 2131099728;
	public static final int common_google_signin_btn_text_light_disabled = 2131099729;
	public static final int common_google_signin_btn_text_light_focused = 2131099730;
	public static final int common_google_signin_btn_text_light_pressed = 2131099731;
	/**
	 * Values rise down the list but leave gaps, such as the one just before this entry, so no
	 * constant can be reached by adding an offset to another.
	 */
	public static final int controllable_seek_bar_with_badge_text_color = 2131099733;
	public static final int geo_callout_background = 2131099790;
	public static final int geo_callout_background_full_screen = 2131099791;
	public static final int geo_callout_content_separator = 2131099792;
	public static final int geo_callout_content_view_pager_page_indicator_icon_active_color = 2131099793;
	public static final int geo_callout_content_view_pager_page_indicator_icon_inactive_color = 2131099794;
	public static final int geo_callout_divider_color = 2131099795;
	public static final int geo_callout_ewsd_item_description_background = 2131099796;
	public static final int geo_callout_ewsd_legend_background = 2131099797;
	public static final int geo_callout_ewsd_storm_cell_list_item_seek_bar_progress_drawable_color = 2131099798;
	public static final int geo_callout_items_divider_color = 2131099799;
	public static final int geo_callout_legend_background = 2131099800;
	public static final int geo_callout_traffic_incident_content_view_active_button = 2131099801;
	public static final int pressure_center_high_type_color = 2131099850;
	public static final int pressure_center_low_type_color = 2131099851;
	public static final int pressure_center_overlay_text_shadow_color = 2131099852;
	/**
	 * From here to the last weather front entry the values run on without gaps.
	 */
	public static final int tropical_model_track_report_type_ecmwf = 2131099879;
	public static final int tropical_model_track_report_type_gfdl = 2131099880;
	public static final int tropical_model_track_report_type_gfdn = 2131099881;
	public static final int tropical_model_track_report_type_gfs = 2131099882;
	public static final int tropical_model_track_report_type_hwrf = 2131099883;
	public static final int tropical_model_track_report_type_nhc_lbar = 2131099884;
	public static final int tropical_model_track_report_type_none = 2131099885;
	public static final int tropical_model_track_report_type_tcon = 2131099886;
	public static final int tropical_model_track_report_type_tvcn = 2131099887;
	public static final int weather_front_dry_line_color = 2131099888;
	public static final int weather_front_occluded_line_color = 2131099889;
	public static final int weather_front_tropical_wave_color = 2131099890;
	public static final int weather_front_trough_color = 2131099891;
}
