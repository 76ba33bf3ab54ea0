/*
 * Holds one hour of forecast as a mutable Serializable bean filled through setters. The hour is
 * identified by validDateLocal, and its temperature comes once per unit, each set separately.
 */
package com.sydania.news.core.model.weather;

import java.io.Serializable;
import java.util.Date;

/**
 * One hour of forecast. The chance of precipitation keeps the accessor names its callers use
 * (getPrecipitationChange).
 */
public final class HourForecast implements Serializable {

    private String dayOfWeek;
    /**
     * Null until set; getValidDateLocal returns this same Date object, so changing the returned
     * Date changes this forecast.
     */
    private Date validDateLocal;
    /**
     * The two temperatures are independent fields; setting one does not update the other.
     */
    private int temperatureF;
    private int temperatureC;
    private int iconCode;
    private String iconUrl;
    /**
     * Read and written only through getPrecipitationChange and setPrecipitationChange; it reads 0
     * until set, like the other int fields.
     */
    private int precipitationChance;
    private String windSpeedMph;

    public int getIconCode() {
        return iconCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getPrecipitationChange() {
        return precipitationChance;
    }

    public int getTemperatureC() {
        return temperatureC;
    }

    public int getTemperatureF() {
        return temperatureF;
    }

    public Date getValidDateLocal() {
        return validDateLocal;
    }

    public String getWindSpeedMph() {
        return windSpeedMph;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setIconCode(int iconCode) {
        this.iconCode = iconCode;
    }

    public void setPrecipitationChange(int precipitationChance) {
        this.precipitationChance = precipitationChance;
    }

    public void setTemperatureC(int temperatureC) {
        this.temperatureC = temperatureC;
    }

    public void setTemperatureF(int temperatureF) {
        this.temperatureF = temperatureF;
    }

    public void setValidDateLocal(Date validDateLocal) {
        this.validDateLocal = validDateLocal;
    }

    public void setWindSpeedMph(String windSpeedMph) {
        this.windSpeedMph = windSpeedMph;
    }
}
