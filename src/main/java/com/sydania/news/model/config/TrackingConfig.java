package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * Description : Contains ids and keys for various tracking and analytics services
 */

public class TrackingConfig {

    /**
     * Any of these ids may be null when left out of the JSON.
     */
    @SerializedName("googleTrackingId")
    public String googleTrackingId;

    @SerializedName("facebookAppId")
    public String facebookAppId;

    @SerializedName("revealAPIKey")
    public String revealApiKey;

}
