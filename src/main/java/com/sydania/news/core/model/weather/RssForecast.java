package com.sydania.news.core.model.weather;

/**
 * A location's RSS forecast feed; its newest item is today's forecast, null when the feed has no
 * item.
 */
public final class RssForecast {

    /**
     * Fixed at construction; a null is kept as is, so callers must check for it.
     */
    private final TodayForecast todayForecast;

    public RssForecast(TodayForecast todayForecast) {
        this.todayForecast = todayForecast;
    }

    public TodayForecast getTodayForecast() {
        return todayForecast;
    }
}
