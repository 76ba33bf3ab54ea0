package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One region of a regionalized app: its own app config is read by appId. Regions listed in the
 * config carry appId and name; those built from the regionalization block carry the react and
 * flavor names and the back-end domain.
 */
public final class Region {

    @SerializedName("appId")
    public String appId;

    @SerializedName("name")
    public String name;

    public String reactRegion;
    public String flavorRegion;
    public String backEndDomain;

    /**
     * Regions key the region config map and are compared against the selected region, so two
     * regions are equal when all their fields are.
     */
    @Override
    public boolean equals(Object other) {
        // Null fields equal each other.
        if (this == other) return true;
        if (!(other instanceof Region)) return false;
        Region region = (Region) other;
        return Objects.equals(appId, region.appId) && Objects.equals(name, region.name)
                && Objects.equals(reactRegion, region.reactRegion)
                && Objects.equals(flavorRegion, region.flavorRegion)
                && Objects.equals(backEndDomain, region.backEndDomain);
    }

    @Override
    public int hashCode() {
        // Must hash the same fields that equals compares. A region must not change while it keys a
        // map, or it can no longer be found.
        return Objects.hash(appId, name, reactRegion, flavorRegion, backEndDomain);
    }
}
