package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * The customer (affiliate) the app is built for: ids and keys for the feed, weather and config
 * services, and the groupings sent to analytics.
 */
public final class Customer {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("appId")
    public String appId;

    @SerializedName("apiKey")
    public String apiKey;

    @SerializedName("wsiKey")
    public String wsiKey;

    /**
     * Private with only a getter, so it is set only when Gson reads the config, unlike the public
     * fields beside it.
     */
    @SerializedName("affiliateId")
    private String affiliateId;

    @SerializedName("type")
    public String type;

    @SerializedName("group")
    public String group;

    @SerializedName("region")
    public String region;

    @SerializedName("segment")
    public String segment;

    public String getAffiliateId() {
        return affiliateId;
    }
}
