package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of the navigation bar; an entry of LIVE_STREAM_TYPE points at the live stream service.
 */
public final class AppConfigEntry {

    /**
     * Matched against type; such an entry's url is the live stream service address.
     */
    public static final String LIVE_STREAM_TYPE = "liveStream";

    @SerializedName("type")
    public String type;

    @SerializedName("url")
    public String url;
}
