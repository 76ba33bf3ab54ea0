/*
 * Converts between epoch milliseconds, calendar fields and display strings for article timestamps.
 * Feed date strings are parsed by getMilliSeconds, and the String overloads of getRelativeDateTime
 * and isLessThanADay pass that result to their long overloads, which measure the distance from the
 * current time. Three shared formatters are built once in the static block for the local ISO, UTC
 * and long "at" formats, so App's context and the locale helper must be ready before the class is
 * first used.
 */
package com.sydania.news.ui;

import android.content.res.Resources;
import android.util.Log;

import app.resources.ResString;
import com.sydania.news.App;
import static com.sydania.news.locale.LocaleManager.LocaleUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	public static String getAmPmFormat(long millis) {
		// DateFormat.format accepts a Number and treats it as epoch milliseconds, so the long is
		// formatted directly with the long date pattern.
		return dateTimeFormat.format(millis);
	}

	public static String getDeviceTime() {
		SimpleDateFormat dfDate = isoFormat;
		Date todayDate = Calendar.getInstance().getTime();
		return dfDate.format(todayDate).toString();
	}

	public static String getDeviceTimezoneOffset() {
		final Calendar deviceTime = Calendar.getInstance(
				TimeZone.getTimeZone("GMT"), LocaleUtils.getLocale());

		String timezoneString = new SimpleDateFormat("Z").format(deviceTime
				.getTime());
		// The "Z" pattern yields a sign and four digits such as "+0530", which is split into "+05"
		// and "30" to give "+05:30".
		return timezoneString.substring(0, 3) + ":"
				+ timezoneString.substring(3, 5);
	}

	public static int getHoursFromMillis(long millisTime) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(millisTime);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static long getMilliSeconds(String str) {

		// On null input or a parse failure the current time is returned, so callers treat the date
		// as happening now instead of getting an error.
		long millis = System.currentTimeMillis();
		if (str == null) {
			return millis;
		}

		String relativeDate = "";
		String pattern = "EEE, d MMM yyyy HH:mm:ss ";
		// A string containing Z gets that letter matched as quoted literal text and read as UTC
		// through the zone set below; any other string has its zone name or offset parsed by zzz.
		if (str.contains("Z")) {
			relativeDate = pattern + "'Z'";
		} else {
			relativeDate = pattern + "zzz";
		}

		SimpleDateFormat format = new SimpleDateFormat(relativeDate, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date date = null;

		try {
			date = format.parse(str);
			millis = date.getTime();
		} catch (ParseException e) {
			Log.e("DateUtils", "Error in Parsing date string");
		}
		return millis;
	}

	public static long getMillisFromHoursMinutes(int hours, int minutes) {
		// Year 0 and day 0 are rolled over leniently into a real instant, so only the hour and
		// minute are meaningful; getHoursFromMillis and getMinutesFromMillis read them back in the
		// same default time zone.
		GregorianCalendar calendar = new GregorianCalendar(0, 0, 0, hours,
				minutes);
		return calendar.getTimeInMillis();
	}

	public static int getMinutesFromMillis(long millisTime) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(millisTime);
		return calendar.get(Calendar.MINUTE);
	}

	public static String getRelativeDateTime(String str) {
		return getRelativeDateTime(getMilliSeconds(str));
	}

	public static String getUTCTime() {
		SimpleDateFormat dfDate = utcFormat;
		Date todayDate = Calendar.getInstance().getTime();
		return dfDate.format(todayDate).toString();
	}

	public static boolean isLessThanADay(String str) {
		return isLessThanADay(getMilliSeconds(str));
	}

	public static String getRelativeDateTime(Date dt) {

		return getRelativeDateTime(dt.getTime());
	}

	public static boolean isLessThanADay(Date dt) {
		return isLessThanADay(dt.getTime());
	}

	public static boolean isLessThanADay(long dt) {
		// The absolute difference makes future times within a day count as well; integer division
		// truncates, so a gap of 24 hours 59 minutes gives 24 and still returns true.
		long deltaTime = Math.abs(System.currentTimeMillis() - dt);

		long hours = deltaTime / android.text.format.DateUtils.HOUR_IN_MILLIS;
		
		return hours <= 24;
	}

	public static String getRelativeDateTime(long eventDate) {
		return getRelativeDateTime(eventDate, System.currentTimeMillis());
	}

	public static String getRelativeDateTime(long eventDate, long nowDate) {

		// The gap picks the unit: 45 seconds gives the seconds string with 45, 90 seconds the
		// minutes string with 1, and 3 hours the hours string with 3; from 25 whole hours on, the
		// absolute date is shown instead.
		long deltaTime = Math.abs(nowDate - eventDate);

		String formattedDate = "";
		int value;

		Resources resources = App.getContext().getResources();
		// less than a minute
		if (deltaTime < android.text.format.DateUtils.MINUTE_IN_MILLIS) {
			value = (int) (deltaTime / android.text.format.DateUtils.SECOND_IN_MILLIS);
			formattedDate = resources.getString(ResString.frn_second, value);
		} else if (deltaTime < android.text.format.DateUtils.HOUR_IN_MILLIS) {
			value = (int) (deltaTime / android.text.format.DateUtils.MINUTE_IN_MILLIS);
			formattedDate = resources.getString(ResString.frn_minute, value);
		} else {
			value = (int) (deltaTime / android.text.format.DateUtils.HOUR_IN_MILLIS);
			if (value <= 24) {
				formattedDate = resources.getString(ResString.frn_hour, value);
			} else {
				formattedDate = dateTimeFormat.format(new Date(eventDate));
			}
		}
		return formattedDate;
	}

	private static final SimpleDateFormat isoFormat;
	private static final SimpleDateFormat utcFormat;
	private static final SimpleDateFormat dateTimeFormat;;

	static {
		isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
				LocaleUtils.getLocale());
		utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
				LocaleUtils.getLocale());
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		// The resource word is wrapped in single quotes so SimpleDateFormat copies it literally
		// between the date and time parts instead of reading its letters as pattern symbols.
		StringBuilder dateTimePattern = new StringBuilder()
				.append("MMMM d, yyyy")
				.append("'")
				.append(App.getContext().getString(ResString.frn_at))
				.append("'").append("h:mm a z");

		dateTimeFormat = new SimpleDateFormat(dateTimePattern.toString(),
				LocaleUtils.getLocale());
	}
}
