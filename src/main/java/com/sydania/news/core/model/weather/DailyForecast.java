/*
 * Holds one day's forecast as a plain mutable bean: each field is filled through its setter and
 * read back through its getter. Because it is Serializable, a whole forecast, Date fields
 * included, can travel as one value.
 */
package com.sydania.news.core.model.weather;

import java.io.Serializable;
import java.util.Date;

/**
 * One day of forecast, with sun and moon times; Fahrenheit and Celsius are kept apart, as in
 * CurrentObservation.
 */
public final class DailyForecast implements Serializable {

    private String dayOfWeek;
    /**
     * Each temperature is stored once per unit and never converted between them, so a producer
     * must set both the F and C values for both the high and the low.
     */
    private int highTemperatureF;
    private int highTemperatureC;
    private int lowTemperatureF;
    private int lowTemperatureC;
    /**
     * The icon comes both as a code and as a URL, each set on its own.
     */
    private int iconCode;
    private String iconUrl;
    private String windSpeedMph;
    /**
     * Like the other int fields, this reads 0 until set, so an unset value cannot be told apart
     * from a real 0.
     */
    private int precipitationChance;
    private String moonPhaseText;
    /**
     * The four sun and moon times are null until set.
     */
    private Date sunrise;
    private Date sunset;
    private Date moonrise;
    private Date moonset;

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public int getHighTemperatureC() {
        return highTemperatureC;
    }

    public int getHighTemperatureF() {
        return highTemperatureF;
    }

    public int getIconCode() {
        return iconCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getLowTemperatureC() {
        return lowTemperatureC;
    }

    public int getLowTemperatureF() {
        return lowTemperatureF;
    }

    public String getMoonPhaseText() {
        return moonPhaseText;
    }

    /**
     * The Date getters return the stored object itself, so changing a returned Date changes this
     * forecast.
     */
    public Date getMoonrise() {
        return moonrise;
    }

    public Date getMoonset() {
        return moonset;
    }

    public int getPrecipitationChance() {
        return precipitationChance;
    }

    public Date getSunrise() {
        return sunrise;
    }

    public Date getSunset() {
        return sunset;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setHighTemperatureC(int highTemperatureC) {
        this.highTemperatureC = highTemperatureC;
    }

    public void setHighTemperatureF(int highTemperatureF) {
        this.highTemperatureF = highTemperatureF;
    }

    public void setIconCode(int iconCode) {
        this.iconCode = iconCode;
    }

    public void setLowTemperatureC(int lowTemperatureC) {
        this.lowTemperatureC = lowTemperatureC;
    }

    public void setLowTemperatureF(int lowTemperatureF) {
        this.lowTemperatureF = lowTemperatureF;
    }

    public void setMoonPhaseText(String moonPhaseText) {
        this.moonPhaseText = moonPhaseText;
    }

    public void setMoonrise(Date moonrise) {
        this.moonrise = moonrise;
    }

    public void setMoonset(Date moonset) {
        this.moonset = moonset;
    }

    public void setPrecipitationChance(int precipitationChance) {
        this.precipitationChance = precipitationChance;
    }

    public void setSunrise(Date sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(Date sunset) {
        this.sunset = sunset;
    }

    public void setWindSpeedMph(String windSpeedMph) {
        this.windSpeedMph = windSpeedMph;
    }
}
