package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Article search: the service URL, the affiliates searched (the customer's when empty) and the
 * number of results asked for.
 */
public final class SearchConfig {

    @SerializedName("baseUrl")
    public String baseUrl;

    /**
     * Empty when the key is absent; an explicit JSON null replaces it with null.
     */
    @SerializedName("affiliateIds")
    public List<String> affiliateIds = new ArrayList<>();

    /**
     * 0 when the config omits it.
     */
    @SerializedName("numResults")
    public int numResults;
}
