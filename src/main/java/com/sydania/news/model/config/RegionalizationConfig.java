package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * Regions given as comma-separated lists, matched by position.
 */
public final class RegionalizationConfig {

    /**
     * The n-th entries of the three lists make one Region's reactRegion, flavorRegion and
     * backEndDomain.
     */
    @SerializedName("reactRegions")
    public String reactRegions;

    @SerializedName("flavorRegions")
    public String flavorRegions;

    @SerializedName("backEndDomains")
    public String backEndDomains;
}
