/*
 * Plain mutable holder for one current weather observation, filled field by field through setters
 * and read back through matching getters. Fahrenheit and Celsius values are separate fields with
 * no conversion between them, so each pair must be set on its own or one side stays at 0. Only
 * setWindSpeedMph does any work: it replaces a null or empty speed with "0".
 */
package com.sydania.news.core.model.weather;

public final class CurrentObservation {

    /**
     * Temperature, dew point, heat index, wind chill and feels-like each come as an F and a C
     * field; an int that is never set stays 0, which looks the same as a real zero reading.
     */
    private int temperatureF;
    private int temperatureC;
    private int dewPointF;
    private int dewPointC;

    private int humidity;

    private int heatIndexF;
    private int heatIndexC;
    private int windChillF;
    private int windChillC;

    private int feelsLikeF;
    private int feelsLikeC;
    /**
     * Wind speeds are kept as strings, not numbers; windSpeedMph is normalized by its setter,
     * while windGustSpeedMph is stored as given and may be null or empty.
     */
    private String windSpeedMph;
    private String windGustSpeedMph;
    /**
     * Direction is held twice, as a degree value and a cardinal string, and the two are never
     * checked against each other.
     */
    private int windDirectionDegree;
    private String windDirectionCardinal;
    private float visibility;

    private float pressure;

    private String sky;

    private int iconCode;
    private String iconUrl;

    /**
     * Precipitation totals for three time windows, each a float that stays 0 when never set.
     */
    private float twentyFourHoursPrecipitation;
    private float threeHoursPrecipitation;
    private float sixHoursPrecipitation;

    /**
     * The 24-hour minimum and maximum are strings, unlike the int temperature fields, and are
     * stored without parsing.
     */
    private String twentyFourHrMin;

    private String twentyFourHrMax;

    public CurrentObservation() {
    }

    public int getDewPointC() {
        return dewPointC;
    }

    public int getDewPointF() {
        return dewPointF;
    }

    public int getFeelsLikeC() {
        return feelsLikeC;
    }

    public int getFeelsLikeF() {
        return feelsLikeF;
    }

    public int getHeatIndexC() {
        return heatIndexC;
    }

    public int getHeatIndexF() {
        return heatIndexF;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getIconCode() {
        return iconCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public float getPressure() {
        return pressure;
    }

    public float getSixHoursPrecipitation() {
        return sixHoursPrecipitation;
    }

    public String getSky() {
        return sky;
    }

    public int getTemperatureC() {
        return temperatureC;
    }

    public int getTemperatureF() {
        return temperatureF;
    }

    public float getThreeHoursPrecipitation() {
        return threeHoursPrecipitation;
    }

    public float getTwentyFourHoursPrecipitation() {
        return twentyFourHoursPrecipitation;
    }

    public String getTwentyFourHrMax() {
        return twentyFourHrMax;
    }

    public String getTwentyFourHrMin() {
        return twentyFourHrMin;
    }

    public float getVisibility() {
        return visibility;
    }

    public int getWindChillC() {
        return windChillC;
    }

    public int getWindChillF() {
        return windChillF;
    }

    public String getWindDirectionCardinal() {
        return windDirectionCardinal;
    }

    public int getWindDirectionDegree() {
        return windDirectionDegree;
    }

    public String getWindGustSpeedMph() {
        return windGustSpeedMph;
    }

    /**
     * Returns null until setWindSpeedMph has been called; after that call it is never null or
     * empty.
     */
    public String getWindSpeedMph() {
        return windSpeedMph;
    }

    public void setDewPointC(int dewPointC) {
        this.dewPointC = dewPointC;
    }

    public void setDewPointF(int dewPointF) {
        this.dewPointF = dewPointF;
    }

    public void setFeelsLikeC(int feelsLikeC) {
        this.feelsLikeC = feelsLikeC;
    }

    public void setFeelsLikeF(int feelsLikeF) {
        this.feelsLikeF = feelsLikeF;
    }

    public void setHeatIndexC(int heatIndexC) {
        this.heatIndexC = heatIndexC;
    }

    public void setHeatIndexF(int heatIndexF) {
        this.heatIndexF = heatIndexF;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setIconCode(int iconCode) {
        this.iconCode = iconCode;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public void setSixHoursPrecipitation(float sixHoursPrecipitation) {
        this.sixHoursPrecipitation = sixHoursPrecipitation;
    }

    public void setSky(String sky) {
        this.sky = sky;
    }

    public void setTemperatureC(int temperatureC) {
        this.temperatureC = temperatureC;
    }

    public void setTemperatureF(int temperatureF) {
        this.temperatureF = temperatureF;
    }

    public void setThreeHoursPrecipitation(float threeHoursPrecipitation) {
        this.threeHoursPrecipitation = threeHoursPrecipitation;
    }

    public void setTwentyFourHoursPrecipitation(float twentyFourHoursPrecipitation) {
        this.twentyFourHoursPrecipitation = twentyFourHoursPrecipitation;
    }

    public void setTwentyFourHrMax(String twentyFourHrMax) {
        this.twentyFourHrMax = twentyFourHrMax;
    }

    public void setTwentyFourHrMin(String twentyFourHrMin) {
        this.twentyFourHrMin = twentyFourHrMin;
    }

    public void setVisibility(float visibility) {
        this.visibility = visibility;
    }

    public void setWindChillC(int windChillC) {
        this.windChillC = windChillC;
    }

    public void setWindChillF(int windChillF) {
        this.windChillF = windChillF;
    }

    public void setWindDirectionCardinal(String windDirectionCardinal) {
        this.windDirectionCardinal = windDirectionCardinal;
    }

    /**
     * Stores the degree value as given, with no range check.
     */
    public void setWindDirectionDegree(int windDirectionDegrees) {
        this.windDirectionDegree = windDirectionDegrees;
    }

    public void setWindGustSpeedMph(String windGustSpeedMph) {
        this.windGustSpeedMph = windGustSpeedMph;
    }

    /**
     * A null or empty speed becomes "0", so code that parses this value as a number after the
     * setter runs never sees null or an empty string; passing "" stores "0", while "12" is stored
     * as is.
     */
    public void setWindSpeedMph(String windSpeedMph) {
        if (windSpeedMph != null && !windSpeedMph.isEmpty()) {
            this.windSpeedMph = windSpeedMph;
        } else {
            this.windSpeedMph = "0";
        }
    }
}
