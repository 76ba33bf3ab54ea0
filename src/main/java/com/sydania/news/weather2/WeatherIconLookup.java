/*
 * Maps weather codes and alert text to display values. Integer condition codes map to drawable
 * ids, or to other integers split by day and night; the first two characters and the third
 * character of an alert code map to readable phrases; and the words of an alert title map to an
 * alert drawable. Every table is static and starts empty, and the define methods fill them. No
 * lookup checks whether that has happened, so they must run first; until then the int lookups give
 * 0 or a fallback drawable and the map lookups give null. Each define method only uses put, so
 * calling it again rewrites the same keys rather than adding duplicates.
 */
package com.sydania.news.weather2;

import android.util.SparseIntArray;

import com.sydania.news.resources.WeatherDrawableIds;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;

public final class WeatherIconLookup {
    /**
     * Keyed by condition codes 65 to 116, each mapped to the drawable whose name carries the same
     * number; only getWeatherDrawable reads it.
     */
    private static final SparseIntArray wsiAssets = new SparseIntArray();
    /**
     * The day and night tables hold the same 44 keys in the same order; only some values differ
     * between them, so getWdtIcon's isDay argument changes the result for some codes and not for
     * others.
     */
    private static final SparseIntArray wdtAssetsDay = new SparseIntArray();
    private static final SparseIntArray wdtAssetsNight = new SparseIntArray();
    /**
     * Keyed by the first two characters of an alert code, all upper case; the lookup is
     * case-sensitive, so a lower-case prefix finds nothing and yields null.
     */
    private static final HashMap<String, String> wdtPhenomenonMap = new HashMap<>();
    /**
     * Keyed by a single character, the third of an alert code, and holds the seven entries that
     * defineWdtSignificanceMap puts.
     */
    private static final HashMap<String, String> wdtSignificanceMap = new HashMap<>(7);
    /**
     * First stage of alert matching: a lower-case word from an alert title maps to a category
     * name, and several words share one category.
     */
    private static final HashMap<String, String> alertKeywordMap = new HashMap<>();
    /**
     * Second stage: a category name maps to a drawable id. Each of the 16 categories used in
     * alertKeywordMap has an entry here, so any word that matches always yields an icon.
     */
    private static final HashMap<String, Integer> alertIconMap = new HashMap<>();

    /**
     * Null or one-character input returns "", but a prefix with no entry returns null from the
     * HashMap, so callers can get either of two empty results. Example: "TOW" takes "TO" and gives
     * "Tornado", "T" gives "", and "XXW" gives null.
     */
    static String getWdtPhenomenon(String code) {
        if (code != null && code.length() > 1) {
            return wdtPhenomenonMap.get(code.substring(0, 2));
        } else {
            return "";
        }
    }

    /**
     * Needs at least three characters and reads only the third, ignoring any that follow. Example:
     * "TOW" reads 'W' and gives "Warning", "TO" gives "", and "TOZ" gives null because 'Z' has no
     * entry.
     */
    static String getWdtSignificance(String code) {
        if (code != null && code.length() > 2) {
            char[] chars = code.toCharArray();
            return wdtSignificanceMap.get(String.valueOf(chars[2]));
        } else {
            return "";
        }
    }

    /**
     * isDay selects the day table only when it equals "day"; every other value,
     * including null, selects the night table. SparseIntArray.get returns 0 for a code missing
     * from the table, so the result is never null even though the return type is Integer.
     */
    static Integer getWdtIcon(int code, String isDay) {
        return StringUtils.equals(isDay, "day") ?
                wdtAssetsDay.get(code) : wdtAssetsNight.get(code);
    }

    /**
     * Fills both alert tables that getAlertResource reads. A title word passes through
     * alertKeywordMap and then alertIconMap, so adding a keyword needs only a category that
     * already has an icon.
     */
    public static void defineAlertIcons() {
        // Keys must be lower case and contain no spaces, because getAlertResource lower-cases the
        // title and splits it on spaces before the lookup; "fog-smoke" can match only as a single
        // hyphenated token.
        alertKeywordMap.put("fire", "fire");
        alertKeywordMap.put("volcano", "fire");
        alertKeywordMap.put("flood", "flood");
        alertKeywordMap.put("surge", "flood");
        alertKeywordMap.put("tsunami", "flood");
        alertKeywordMap.put("avalanche", "land");
        alertKeywordMap.put("earthquake", "land");
        alertKeywordMap.put("humidity", "humidity");
        alertKeywordMap.put("humidex", "humidity");
        alertKeywordMap.put("heat", "heat");
        alertKeywordMap.put("uv", "heat");
        alertKeywordMap.put("hurricane", "hurricane");
        alertKeywordMap.put("tropical", "hurricane");
        alertKeywordMap.put("typhoon", "hurricane");
        alertKeywordMap.put("waterspout", "hurricane");
        alertKeywordMap.put("air", "air");
        alertKeywordMap.put("aviation", "air");
        alertKeywordMap.put("fog", "air");
        alertKeywordMap.put("fog-smoke", "air");
        alertKeywordMap.put("wind", "air");
        alertKeywordMap.put("arctic", "blizzard");
        alertKeywordMap.put("blizzard", "blizzard");
        alertKeywordMap.put("hail", "blizzard");
        alertKeywordMap.put("winter", "blizzard");
        alertKeywordMap.put("ashfall", "debris");
        alertKeywordMap.put("dust", "debris");
        alertKeywordMap.put("smoke", "debris");
        alertKeywordMap.put("rain", "rain");
        alertKeywordMap.put("rainfall", "rain");
        alertKeywordMap.put("seas", "sea");
        alertKeywordMap.put("surf", "sea");
        alertKeywordMap.put("hydrologic", "sea");
        alertKeywordMap.put("water", "sea");
        alertKeywordMap.put("marine", "sea");
        alertKeywordMap.put("current", "sea");
        alertKeywordMap.put("craft", "sea");
        alertKeywordMap.put("evacuation", "shelter");
        alertKeywordMap.put("law", "shelter");
        alertKeywordMap.put("shelter", "shelter");
        alertKeywordMap.put("snow", "snow");
        alertKeywordMap.put("cold", "snow");
        alertKeywordMap.put("freeze", "snow");
        alertKeywordMap.put("freezing", "snow");
        alertKeywordMap.put("frost", "snow");
        alertKeywordMap.put("chill", "snow");
        alertKeywordMap.put("thunderstorm", "storm");
        alertKeywordMap.put("thunderstorms", "storm");
        alertKeywordMap.put("storm", "storm");
        alertKeywordMap.put("weather", "storm");
        alertKeywordMap.put("special", "storm");
        alertKeywordMap.put("funnel", "tornado");
        alertKeywordMap.put("extreme", "tornado");
        alertKeywordMap.put("gale", "tornado");
        alertKeywordMap.put("landspout", "tornado");
        alertKeywordMap.put("convective", "tornado");
        alertKeywordMap.put("tornado", "tornado");
        alertKeywordMap.put("wreckhouse", "tornado");
        alertKeywordMap.put("hazardous", "toxic");
        alertKeywordMap.put("hazard", "toxic");
        alertKeywordMap.put("nuclear", "toxic");

        alertIconMap.put("fire", WeatherDrawableIds.frn_ic_weather_alert_fire);
        alertIconMap.put("flood", WeatherDrawableIds.frn_ic_weather_alert_flood);
        alertIconMap.put("land", WeatherDrawableIds.frn_ic_weather_alert_land);
        alertIconMap.put("humidity", WeatherDrawableIds.frn_ic_weather_alert_humidity);
        alertIconMap.put("heat", WeatherDrawableIds.frn_ic_weather_alert_heat);
        alertIconMap.put("hurricane", WeatherDrawableIds.frn_ic_weather_alert_hurricane);
        alertIconMap.put("air", WeatherDrawableIds.frn_ic_weather_alert_air);
        alertIconMap.put("blizzard", WeatherDrawableIds.frn_ic_weather_alert_blizzard);
        alertIconMap.put("debris", WeatherDrawableIds.frn_ic_weather_alert_debris);
        alertIconMap.put("rain", WeatherDrawableIds.frn_ic_weather_alert_rain);
        alertIconMap.put("sea", WeatherDrawableIds.frn_ic_weather_alert_sea);
        alertIconMap.put("shelter", WeatherDrawableIds.frn_ic_weather_alert_shelter);
        alertIconMap.put("snow", WeatherDrawableIds.frn_ic_weather_alert_snow);
        alertIconMap.put("storm", WeatherDrawableIds.frn_ic_weather_alert_storm);
        alertIconMap.put("tornado", WeatherDrawableIds.frn_ic_weather_alert_tornado);
        alertIconMap.put("toxic", WeatherDrawableIds.frn_ic_weather_alert_toxic);
    }


    /**
     * Fills the day and night tables that getWdtIcon reads. Every value in both tables lies
     * between 66 and 116, so each one is itself a key that defineWsiAssets puts into wsiAssets.
     */
    public static void defineWdtAssets() {
        // Keys are sparse: a code missing from both lists, such as 1, reads 0 from getWdtIcon
        // whether isDay is "day" or not.
        wdtAssetsDay.put(0, 86);
        wdtAssetsDay.put(3, 75);
        wdtAssetsDay.put(5, 72);
        wdtAssetsDay.put(7, 86);
        wdtAssetsDay.put(10, 70);
        wdtAssetsDay.put(18, 78);
        wdtAssetsDay.put(31, 86);
        wdtAssetsDay.put(34, 86);
        wdtAssetsDay.put(36, 83);
        wdtAssetsDay.put(38, 81);
        wdtAssetsDay.put(41, 70);
        wdtAssetsDay.put(45, 70);
        wdtAssetsDay.put(49, 70);
        wdtAssetsDay.put(51, 76);
        wdtAssetsDay.put(53, 76);
        wdtAssetsDay.put(55, 76);
        wdtAssetsDay.put(56, 90);
        wdtAssetsDay.put(57, 90);
        wdtAssetsDay.put(61, 87);
        wdtAssetsDay.put(63, 82);
        wdtAssetsDay.put(65, 82);
        wdtAssetsDay.put(66, 89);
        wdtAssetsDay.put(67, 89);
        wdtAssetsDay.put(68, 79);
        wdtAssetsDay.put(69, 79);
        wdtAssetsDay.put(71, 77);
        wdtAssetsDay.put(73, 83);
        wdtAssetsDay.put(75, 83);
        wdtAssetsDay.put(79, 89);
        wdtAssetsDay.put(80, 87);
        wdtAssetsDay.put(81, 87);
        wdtAssetsDay.put(83, 79);
        wdtAssetsDay.put(84, 79);
        wdtAssetsDay.put(85, 79);
        wdtAssetsDay.put(86, 74);
        wdtAssetsDay.put(89, 74);
        wdtAssetsDay.put(90, 88);
        wdtAssetsDay.put(95, 96);
        wdtAssetsDay.put(97, 84);
        wdtAssetsDay.put(100, 85);
        wdtAssetsDay.put(101, 85);
        wdtAssetsDay.put(102, 66);
        wdtAssetsDay.put(103, 69);
        wdtAssetsDay.put(104, 67);

        // Night rows repeat the day value for some codes and differ for others. Code 38 gives 81
        // in both tables, while code 36 gives 83 by day and 109 by night.
        wdtAssetsNight.put(0, 86);
        wdtAssetsNight.put(3, 75);
        wdtAssetsNight.put(5, 72);
        wdtAssetsNight.put(7, 86);
        wdtAssetsNight.put(10, 104);
        wdtAssetsNight.put(18, 78);
        wdtAssetsNight.put(31, 86);
        wdtAssetsNight.put(34, 86);
        wdtAssetsNight.put(36, 109);
        wdtAssetsNight.put(38, 81);
        wdtAssetsNight.put(41, 104);
        wdtAssetsNight.put(45, 104);
        wdtAssetsNight.put(49, 104);
        wdtAssetsNight.put(51, 105);
        wdtAssetsNight.put(53, 105);
        wdtAssetsNight.put(55, 105);
        wdtAssetsNight.put(56, 111);
        wdtAssetsNight.put(57, 111);
        wdtAssetsNight.put(61, 106);
        wdtAssetsNight.put(63, 107);
        wdtAssetsNight.put(65, 107);
        wdtAssetsNight.put(66, 112);
        wdtAssetsNight.put(67, 112);
        wdtAssetsNight.put(68, 79);
        wdtAssetsNight.put(69, 79);
        wdtAssetsNight.put(71, 108);
        wdtAssetsNight.put(73, 109);
        wdtAssetsNight.put(75, 109);
        wdtAssetsNight.put(79, 112);
        wdtAssetsNight.put(80, 106);
        wdtAssetsNight.put(81, 106);
        wdtAssetsNight.put(83, 79);
        wdtAssetsNight.put(84, 79);
        wdtAssetsNight.put(85, 79);
        wdtAssetsNight.put(86, 114);
        wdtAssetsNight.put(89, 114);
        wdtAssetsNight.put(90, 110);
        wdtAssetsNight.put(95, 96);
        wdtAssetsNight.put(97, 116);
        wdtAssetsNight.put(100, 97);
        wdtAssetsNight.put(101, 97);
        wdtAssetsNight.put(102, 98);
        wdtAssetsNight.put(103, 99);
        wdtAssetsNight.put(104, 103);
    }

    /**
     * Fills the prefix table that getWdtPhenomenon reads. Each key is exactly two upper-case
     * characters, matching its substring(0, 2) lookup.
     */
    public static void defineWdtPhenomenonMap() {
        wdtPhenomenonMap.put("AF", "Ashfall");
        wdtPhenomenonMap.put("AS", "Air Stagnation");
        wdtPhenomenonMap.put("BS", "Blowing Snow");
        wdtPhenomenonMap.put("BW", "Brisk Wind");
        wdtPhenomenonMap.put("BZ", "Blizzard");
        wdtPhenomenonMap.put("CF", "Coastal Flood");
        wdtPhenomenonMap.put("DS", "Dust Storm");
        wdtPhenomenonMap.put("DU", "Blowing Dust");
        wdtPhenomenonMap.put("EC", "Extreme Cold");
        wdtPhenomenonMap.put("EH", "Extensive Heat");
        wdtPhenomenonMap.put("EW", "Extreme Wind");
        wdtPhenomenonMap.put("FA", "Areal Flood");
        wdtPhenomenonMap.put("FF", "Flash Flood");
        wdtPhenomenonMap.put("FG", "Dense Fog");
        wdtPhenomenonMap.put("FL", "Flood");
        wdtPhenomenonMap.put("FR", "Frost");
        wdtPhenomenonMap.put("FW", "Fire Weather");
        wdtPhenomenonMap.put("FZ", "Freeze");
        wdtPhenomenonMap.put("GL", "gale");
        wdtPhenomenonMap.put("HF", "Hurricane Force Wind");
        wdtPhenomenonMap.put("HI", "Inland Hurricane");
        wdtPhenomenonMap.put("HS", "Heavy Snow");
        wdtPhenomenonMap.put("HT", "Heat");
        wdtPhenomenonMap.put("HU", "Hurricane");
        wdtPhenomenonMap.put("HW", "High Wind");
        wdtPhenomenonMap.put("HY", "Hydrologic");
        wdtPhenomenonMap.put("HZ", "Hard Freeze");
        wdtPhenomenonMap.put("IP", "Sleet");
        wdtPhenomenonMap.put("IS", "Ice Storm");
        wdtPhenomenonMap.put("LB", "Effect And Blowing Snow");
        wdtPhenomenonMap.put("LE", "Effect Snow");
        wdtPhenomenonMap.put("LO", "Low Watter");
        wdtPhenomenonMap.put("LS", "Lakeshore Flood");
        wdtPhenomenonMap.put("LW", "Lake Wind");
        wdtPhenomenonMap.put("MA", "Marine");
        wdtPhenomenonMap.put("RB", "Small Craft For Rough Bar");
        wdtPhenomenonMap.put("SB", "Snow And Blowing Snow");
        wdtPhenomenonMap.put("SC", "Small Craft");
        wdtPhenomenonMap.put("SE", "Hazardous Seas");
        wdtPhenomenonMap.put("SI", "Small Craft For Winds");
        wdtPhenomenonMap.put("SM", "Dense Smoke");
        wdtPhenomenonMap.put("SN", "Snow");
        wdtPhenomenonMap.put("SR", "Storm");
        wdtPhenomenonMap.put("SU", "High Surf");
        wdtPhenomenonMap.put("SV", "Severe Thunderstorm");
        wdtPhenomenonMap.put("SW", "Small Craft For Hazardous Sea");
        wdtPhenomenonMap.put("TI", "Inland Tropical Storm");
        wdtPhenomenonMap.put("TO", "Tornado");
        wdtPhenomenonMap.put("TR", "Tropical Storm");
        wdtPhenomenonMap.put("TS", "Tsunami");
        wdtPhenomenonMap.put("TY", "Typhoon");
        wdtPhenomenonMap.put("UP", "Ice Accretion");
        wdtPhenomenonMap.put("WC", "Wind Chill");
        wdtPhenomenonMap.put("WI", "Wind");
        wdtPhenomenonMap.put("WS", "Winter Storm");
        wdtPhenomenonMap.put("WW", "Winter Weather");
        wdtPhenomenonMap.put("ZF", "Freezing Fog");
        wdtPhenomenonMap.put("ZR", "Freezing Rain");
    }

    /**
     * Fills the one-character table that getWdtSignificance reads. Each key is a single upper-case
     * letter, matching its lookup of the third character of the code.
     */
    public static void defineWdtSignificanceMap() {
        wdtSignificanceMap.put("W", "Warning");
        wdtSignificanceMap.put("A", "Watch");
        wdtSignificanceMap.put("Y", "Advisory");
        wdtSignificanceMap.put("S", "Statement");
        wdtSignificanceMap.put("F", "Forecast");
        wdtSignificanceMap.put("O", "Outlook");
        wdtSignificanceMap.put("N", "Synopsis");
    }

    /**
     * Puts 52 entries, one for each code from 65 to 116 inclusive, each mapped to the drawable
     * whose name ends in the same number.
     */
    public static void defineWsiAssets() {
        wsiAssets.put(65, WeatherDrawableIds.frn_weather_65);
        wsiAssets.put(66, WeatherDrawableIds.frn_weather_66);
        wsiAssets.put(67, WeatherDrawableIds.frn_weather_67);
        wsiAssets.put(68, WeatherDrawableIds.frn_weather_68);
        wsiAssets.put(69, WeatherDrawableIds.frn_weather_69);
        wsiAssets.put(70, WeatherDrawableIds.frn_weather_70);
        wsiAssets.put(71, WeatherDrawableIds.frn_weather_71);
        wsiAssets.put(72, WeatherDrawableIds.frn_weather_72);
        wsiAssets.put(73, WeatherDrawableIds.frn_weather_73);
        wsiAssets.put(74, WeatherDrawableIds.frn_weather_74);
        wsiAssets.put(75, WeatherDrawableIds.frn_weather_75);
        wsiAssets.put(76, WeatherDrawableIds.frn_weather_76);
        wsiAssets.put(77, WeatherDrawableIds.frn_weather_77);
        wsiAssets.put(78, WeatherDrawableIds.frn_weather_78);
        wsiAssets.put(79, WeatherDrawableIds.frn_weather_79);
        wsiAssets.put(80, WeatherDrawableIds.frn_weather_80);
        wsiAssets.put(81, WeatherDrawableIds.frn_weather_81);
        wsiAssets.put(82, WeatherDrawableIds.frn_weather_82);
        wsiAssets.put(83, WeatherDrawableIds.frn_weather_83);
        wsiAssets.put(84, WeatherDrawableIds.frn_weather_84);
        wsiAssets.put(85, WeatherDrawableIds.frn_weather_85);
        wsiAssets.put(86, WeatherDrawableIds.frn_weather_86);
        wsiAssets.put(87, WeatherDrawableIds.frn_weather_87);
        wsiAssets.put(88, WeatherDrawableIds.frn_weather_88);
        wsiAssets.put(89, WeatherDrawableIds.frn_weather_89);
        wsiAssets.put(90, WeatherDrawableIds.frn_weather_90);
        wsiAssets.put(91, WeatherDrawableIds.frn_weather_91);
        wsiAssets.put(92, WeatherDrawableIds.frn_weather_92);
        wsiAssets.put(93, WeatherDrawableIds.frn_weather_93);
        wsiAssets.put(94, WeatherDrawableIds.frn_weather_94);
        wsiAssets.put(95, WeatherDrawableIds.frn_weather_95);
        wsiAssets.put(96, WeatherDrawableIds.frn_weather_96);
        wsiAssets.put(97, WeatherDrawableIds.frn_weather_97);
        wsiAssets.put(98, WeatherDrawableIds.frn_weather_98);
        wsiAssets.put(99, WeatherDrawableIds.frn_weather_99);
        wsiAssets.put(100, WeatherDrawableIds.frn_weather_100);
        wsiAssets.put(101, WeatherDrawableIds.frn_weather_101);
        wsiAssets.put(102, WeatherDrawableIds.frn_weather_102);
        wsiAssets.put(103, WeatherDrawableIds.frn_weather_103);
        wsiAssets.put(104, WeatherDrawableIds.frn_weather_104);
        wsiAssets.put(105, WeatherDrawableIds.frn_weather_105);
        wsiAssets.put(106, WeatherDrawableIds.frn_weather_106);
        wsiAssets.put(107, WeatherDrawableIds.frn_weather_107);
        wsiAssets.put(108, WeatherDrawableIds.frn_weather_108);
        wsiAssets.put(109, WeatherDrawableIds.frn_weather_109);
        wsiAssets.put(110, WeatherDrawableIds.frn_weather_110);
        wsiAssets.put(111, WeatherDrawableIds.frn_weather_111);
        wsiAssets.put(112, WeatherDrawableIds.frn_weather_112);
        wsiAssets.put(113, WeatherDrawableIds.frn_weather_113);
        wsiAssets.put(114, WeatherDrawableIds.frn_weather_114);
        wsiAssets.put(115, WeatherDrawableIds.frn_weather_115);
        wsiAssets.put(116, WeatherDrawableIds.frn_weather_116);
    }

    /**
     * A code outside 65–116, or any code read before defineWsiAssets has run, gets 0 from
     * SparseIntArray.get and falls back to the small no-weather drawable. Example: 70 returns
     * frn_weather_70, and 12 returns the fallback.
     */
    public static int getWeatherDrawable(int code) {
        int resId = wsiAssets.get(code);
        // Zero serves as the not-found marker, so the fallback applies whenever the stored value
        // is 0.
        return resId != 0 ? resId : WeatherDrawableIds.frn_weather_no_weather_small;
    }

    /**
     * Scans the title's words from left to right and returns the icon for the first word that
     * alertKeywordMap knows, so word order decides which icon wins. Example: "Winter Storm
     * Warning" stops at "winter" and gives the blizzard icon, not the storm icon. event must be
     * non-null, because toLowerCase is called on it directly.
     */
    public static int getAlertResource(String event) {
        // "extreme " is glued to the following word so it is not matched on its own
        String[] eventSplit = event.toLowerCase().replace("extreme ", "extreme").split(" ");

        // Splitting on single spaces leaves punctuation attached to words and turns double spaces
        // into empty tokens. Tokens such as "wind," or "" find no key and are skipped.
        for (String s : eventSplit) {
            Integer resId = null;
            // A word missing from the keyword table leaves iconType null, so the icon lookup is
            // skipped and resId stays null.
            String iconType = alertKeywordMap.get(s);
            if (iconType != null) {
                resId = alertIconMap.get(iconType);
            }
            // Because every category has an icon, resId is null only when the word itself had no
            // entry. In that case the loop moves on to the next word.
            if (resId != null) return resId;
        }
        // Reached when no word matches, including for an empty title, which splits into one empty
        // token.
        return WeatherDrawableIds.frn_ic_weather_alert_default;
    }
}
