package com.sydania.news.core.model.weather;

import java.util.Date;

/**
 * Today's written forecast as a location's RSS feed gives it: who wrote it, its title and text, a
 * picture and when it was last updated.
 */
public final class TodayForecast {

    private final String name;
    private final String title;
    private final String description;
    private final String imageUrl;
    /**
     * Held as given, not copied; changing that Date afterwards changes it here too.
     */
    private final Date lastUpdateDate;

    /**
     * Every field is fixed here and can be null; the class checks none of them.
     */
    public TodayForecast(String name, String title, String description, String imageUrl, Date lastUpdateDate) {
        this.name = name;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
