/*
 * Holds int ids for weather drawables: alert icons, a numbered icon run, and detail icons such as
 * sunrise and temperature marks. Most fields are blank finals set once in the static block, so
 * they are not constant expressions: they cannot be switch case labels, and other classes read
 * them at run time. The few set inline are constants that Java inlines into the classes reading
 * them, so changing one means rebuilding those classes.
 */
package com.sydania.news.resources;

/**
 * Weather drawable ids.
 *
 */
public final class WeatherDrawableIds {

	/**
	 * Alert icon ids; each blank final here must get exactly one assignment in the static block or
	 * the class fails to compile.
	 */
	public static final int frn_ic_weather_alert_air;
	public static final int frn_ic_weather_alert_blizzard;
	public static final int frn_ic_weather_alert_debris;
	public static final int frn_ic_weather_alert_default;
	public static final int frn_ic_weather_alert_fire;
	public static final int frn_ic_weather_alert_flood;
	public static final int frn_ic_weather_alert_heat;
	public static final int frn_ic_weather_alert_humidity;
	public static final int frn_ic_weather_alert_hurricane;
	public static final int frn_ic_weather_alert_land;
	public static final int frn_ic_weather_alert_rain;
	public static final int frn_ic_weather_alert_sea;
	public static final int frn_ic_weather_alert_shelter;
	public static final int frn_ic_weather_alert_snow;
	public static final int frn_ic_weather_alert_storm;
	public static final int frn_ic_weather_alert_tornado;
	public static final int frn_ic_weather_alert_toxic;

	/**
	 * Numbered icon ids, declared from 100 to 116 and then from 65 to 99; their values rise by one
	 * in that same order.
	 */
	public static final int frn_weather_100;
	public static final int frn_weather_101;
	public static final int frn_weather_102;
	public static final int frn_weather_103;
	public static final int frn_weather_104;
	public static final int frn_weather_105;
	public static final int frn_weather_106;
	public static final int frn_weather_107;
	public static final int frn_weather_108;
	public static final int frn_weather_109;
	public static final int frn_weather_110;
	public static final int frn_weather_111;
	public static final int frn_weather_112;
	public static final int frn_weather_113;
	public static final int frn_weather_114;
	public static final int frn_weather_115;
	public static final int frn_weather_116;
	/**
	 * Values continue from frn_weather_116, so the ids do not follow the numbers in the names:
	 * frn_weather_65 is one above frn_weather_116.
	 */
	public static final int frn_weather_65;
	public static final int frn_weather_66;
	public static final int frn_weather_67;
	public static final int frn_weather_68;
	public static final int frn_weather_69;
	public static final int frn_weather_70;
	public static final int frn_weather_71;
	public static final int frn_weather_72;
	public static final int frn_weather_73;
	public static final int frn_weather_74;
	public static final int frn_weather_75;
	public static final int frn_weather_76;
	public static final int frn_weather_77;
	public static final int frn_weather_78;
	public static final int frn_weather_79;
	public static final int frn_weather_80;
	public static final int frn_weather_81;
	public static final int frn_weather_82;
	public static final int frn_weather_83;
	public static final int frn_weather_84;
	public static final int frn_weather_85;
	public static final int frn_weather_86;
	public static final int frn_weather_87;
	public static final int frn_weather_88;
	public static final int frn_weather_89;
	public static final int frn_weather_90;
	public static final int frn_weather_91;
	public static final int frn_weather_92;
	public static final int frn_weather_93;
	public static final int frn_weather_94;
	public static final int frn_weather_95;
	public static final int frn_weather_96;
	public static final int frn_weather_97;
	public static final int frn_weather_98;
	public static final int frn_weather_99;
	/**
	 * These four, and the four after frn_weather_no_weather_small, are initialized inline, which
	 * makes them constant expressions usable as case labels.
	 */
	public static final int frn_weather_high_temperature = 2131231023;
	public static final int frn_weather_low_temperature = 2131231024;
	public static final int frn_weather_moonrise = 2131231025;
	public static final int frn_weather_moonset = 2131231026;
	/**
	 * Left blank and set in the static block, unlike its neighbours; its value sits between
	 * moonset and the daily precipitation drop.
	 */
	public static final int frn_weather_no_weather_small;
	public static final int frn_weather_precip_drop_daily = 2131231028;
	public static final int frn_weather_precip_drop_hourly = 2131231029;
	public static final int frn_weather_sunrise = 2131231030;
	public static final int frn_weather_sunset = 2131231031;

	static {
		// Assigns every blank final declared above; the order of the assignments has no effect on
		// the values.
		frn_ic_weather_alert_air = 2131230940;
		frn_ic_weather_alert_blizzard = 2131230941;
		frn_ic_weather_alert_debris = 2131230942;
		frn_ic_weather_alert_default = 2131230943;
		frn_ic_weather_alert_fire = 2131230944;
		frn_ic_weather_alert_flood = 2131230945;
		frn_ic_weather_alert_heat = 2131230946;
		frn_ic_weather_alert_humidity = 2131230947;
		frn_ic_weather_alert_hurricane = 2131230948;
		frn_ic_weather_alert_land = 2131230949;
		frn_ic_weather_alert_rain = 2131230950;
		frn_ic_weather_alert_sea = 2131230951;
		frn_ic_weather_alert_shelter = 2131230952;
		frn_ic_weather_alert_snow = 2131230953;
		frn_ic_weather_alert_storm = 2131230954;
		frn_ic_weather_alert_tornado = 2131230955;
		frn_ic_weather_alert_toxic = 2131230956;
		frn_weather_100 = 2131230971;
		frn_weather_101 = 2131230972;
		frn_weather_102 = 2131230973;
		frn_weather_103 = 2131230974;
		frn_weather_104 = 2131230975;
		frn_weather_105 = 2131230976;
		frn_weather_106 = 2131230977;
		frn_weather_107 = 2131230978;
		frn_weather_108 = 2131230979;
		frn_weather_109 = 2131230980;
		frn_weather_110 = 2131230981;
		frn_weather_111 = 2131230982;
		frn_weather_112 = 2131230983;
		frn_weather_113 = 2131230984;
		frn_weather_114 = 2131230985;
		frn_weather_115 = 2131230986;
		frn_weather_116 = 2131230987;
		frn_weather_65 = 2131230988;
		frn_weather_66 = 2131230989;
		frn_weather_67 = 2131230990;
		frn_weather_68 = 2131230991;
		frn_weather_69 = 2131230992;
		frn_weather_70 = 2131230993;
		frn_weather_71 = 2131230994;
		frn_weather_72 = 2131230995;
		frn_weather_73 = 2131230996;
		frn_weather_74 = 2131230997;
		frn_weather_75 = 2131230998;
		frn_weather_76 = 2131230999;
		frn_weather_77 = 2131231000;
		frn_weather_78 = 2131231001;
		frn_weather_79 = 2131231002;
		frn_weather_80 = 2131231003;
		frn_weather_81 = 2131231004;
		frn_weather_82 = 2131231005;
		frn_weather_83 = 2131231006;
		frn_weather_84 = 2131231007;
		frn_weather_85 = 2131231008;
		frn_weather_86 = 2131231009;
		frn_weather_87 = 2131231010;
		frn_weather_88 = 2131231011;
		frn_weather_89 = 2131231012;
		frn_weather_90 = 2131231013;
		frn_weather_91 = 2131231014;
		frn_weather_92 = 2131231015;
		frn_weather_93 = 2131231016;
		frn_weather_94 = 2131231017;
		frn_weather_95 = 2131231018;
		frn_weather_96 = 2131231019;
		frn_weather_97 = 2131231020;
		frn_weather_98 = 2131231021;
		frn_weather_99 = 2131231022;
		frn_weather_no_weather_small = 2131231027;
	}
}
