/*
 * Static unit conversions. toPixels and toPixelsRounded depend on setScale having been called
 * first; until then scale is 0 and every result is 0.
 */
package app.map.util;

public class Units {

	private static float scale;

	public static void setScale(float displayDensity) {
		scale = displayDensity;
	}

	public static float toFahrenheit(float celsius) {
		// Dividing by 0.5555556 is multiplying by 9/5; 100 °C gives 212 °F.
		return celsius / 0.5555556F + 32.0F;
	}

	public static float toPixels(double units) {
		return (float) (units * scale);
	}

	public static int toPixelsRounded(int units) {
		// Adding 0.5 before the cast rounds half up for non-negative values: 3 units at scale 1.5
		// gives 4.5, then 5.
		return (int) ((units * scale) + 0.5f);
	}

	public static float toCelsius(float fahrenheit) {
		return (fahrenheit - 32.0F) * 0.5555556F;
	}

	public static float feetToMeters(float aValue) {
		return aValue * 0.3048F;
	}

	public static int metersToMillimeters(float aValue) {
		return Math.round(aValue / 0.001F);
	}

	public static float kmhToMph(float aValue) {
		return aValue / 1.609344F;
	}

	public static int mphToKnots(float aValue) {
		// The cast truncates instead of rounding: 10 mph gives 8.68976, which becomes 8.
		return (int) (aValue * 0.868976F);
	}

	public static int mphToKmh(float aValue) {
		return Math.round(aValue * 1.609344F);
	}

	public static int metersPerSecondToKnots(float aValue) {
		return Math.round(aValue * 1.9438444F);
	}

	public static int metersPerSecondToKmh(float aValue) {
		return Math.round(aValue * 3.6F);
	}

	public static int metersPerSecondToMph(float aValue) {
		return Math.round(aValue * 2.2369363F);
	}

	public static int metersToKilometers(float aValue) {
		return Math.round(aValue * 0.001F);
	}

	public static int metersToMiles(float aValue) {
		return Math.round(aValue * 0.0006213712F);
	}

	public static int metersToNauticalMiles(float aValue) {
		return Math.round(aValue * 0.0005399568F);
	}

	public static int milesToKilometers(float aValue) {
		return Math.round(aValue * 1.609344F);
	}

	public static int milesToMeters(float aValue) {
		// 1 mile gives 1.609344 km, then 1609.344 m, rounded to 1609.
		return Math.round((aValue * 1.609344F) / 0.001F);
	}

	public static float hectopascalsToInchesOfMercury(float aValue) {
		return aValue / 33.863754F;
	}

	public static int nauticalMilesToKilometers(float aValue) {
		// Converts to meters first, then to kilometers: 1 nautical mile is about 1852 m, which
		// rounds to 2 km.
		return Math.round(((aValue / 0.0005399568F) * 0.001F));
	}
}
