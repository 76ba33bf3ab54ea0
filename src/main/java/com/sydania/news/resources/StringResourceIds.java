/*
 * Holds int ids for string resources. app_name is a constant expression, while the four
 * weather-area ids are blank finals set in the static block, so they cannot serve as switch case
 * labels.
 */
package com.sydania.news.resources;

/**
 * Resource ids for strings.
 *
 */
public final class StringResourceIds {
	public static final int app_name = 2131755125;

	public static final int frn_weather_borough;
	public static final int frn_weather_city;
	public static final int frn_weather_county;
	public static final int frn_weather_parish;

	static {
		frn_weather_borough = 2131755438;
		frn_weather_city = 2131755439;
		frn_weather_county = 2131755442;
		frn_weather_parish = 2131755462;
	}
}
