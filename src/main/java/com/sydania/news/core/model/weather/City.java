/*
 * Mutable holder for a city's id, name and time zone offset, filled through setters; getTimeZone
 * and setTimeZone read and write the timeZoneOffset field.
 */
package com.sydania.news.core.model.weather;

public final class City {

    public String id;
    private int timeZoneOffset;

    public City() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    private String name;

    public int getTimeZone() {
        return timeZoneOffset;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimeZone(int offset) {
        this.timeZoneOffset = offset;
    }
}
