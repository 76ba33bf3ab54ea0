/*
 * Gson model of an organizations list, each entry with an id, name, category and county;
 * ClosingsResponse reuses the Organization type inside each closing entry.
 */
package com.sydania.news.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrganizationsResponse {

    @SerializedName("organizations")
    public List<Organization> organizations;

    public static class Organization {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("category")
        public String category;
        @SerializedName("county")
        public String county;
    }

}
