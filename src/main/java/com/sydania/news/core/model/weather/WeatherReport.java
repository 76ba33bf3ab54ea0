/*
 * Serializable container that groups one city, its current observation, and lists of hourly
 * forecasts, daily forecasts and alerts.
 */
package com.sydania.news.core.model.weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class WeatherReport implements Serializable {

    private City city;

    private CurrentObservation currentObservation;

    /**
     * The lists start empty so the add methods work without a setter call first; a setter replaces
     * the list object, and passing null makes the matching add method throw NullPointerException.
     */
    private List<HourForecast> hourForecasts = new ArrayList<>();

    private List<DailyForecast> dailyForecasts = new ArrayList<>();

    private List<WeatherAlert> weatherAlerts = new ArrayList<>();

    public WeatherReport() {
    }

    public void addDailyForecast(DailyForecast dailyForecast) {
        dailyForecasts.add(dailyForecast);
    }

    public void addHourForecast(HourForecast hourForecast) {
        hourForecasts.add(hourForecast);
    }

    public void addWeatherAlert(WeatherAlert weatherAlert) {
        weatherAlerts.add(weatherAlert);
    }

    public City getCity() {
        return city;
    }

    public CurrentObservation getCurrentObservation() {
        return currentObservation;
    }

    /**
     * Getters return the stored list itself, so changes made by callers show up in this report.
     */
    public List<DailyForecast> getDailyForecasts() {
        return dailyForecasts;
    }

    public List<HourForecast> getHourForecasts() {
        return hourForecasts;
    }

    /**
     * Treats the first daily forecast as today's; returns null when the list is null or empty, as
     * it is right after construction with nothing added.
     */
    public DailyForecast getTodayForecast() {
        List<DailyForecast> forecasts = getDailyForecasts();

        return forecasts != null && forecasts.size() > 0 ? forecasts.get(0) : null;
    }

    public List<WeatherAlert> getWeatherAlerts() {
        return weatherAlerts;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void setCurrentObservation(CurrentObservation currentObservation) {
        this.currentObservation = currentObservation;
    }

    public void setDailyForecasts(List<DailyForecast> dailyForecasts) {
        this.dailyForecasts = dailyForecasts;
    }

    public void setHourForecasts(List<HourForecast> hourForecasts) {
        this.hourForecasts = hourForecasts;
    }

    public void setWeatherAlerts(List<WeatherAlert> weatherAlerts) {
        this.weatherAlerts = weatherAlerts;
    }
}
