/*
 * Gson model of recommendation providers with a default name, plus an initialized flag that
 * AppConfig.recommendationEnabled reads.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RecommendationConfig {

    @SerializedName("providers")
    private List<RecommendationProvider> providers;

    @SerializedName("defaultProvider")
    private String defaultProvider;

    /**
     * Starts false and changes only through setInitialized.
     */
    private boolean initialized;

    /**
     * Exact, case-sensitive name match that skips null entries. Returns null when providers is
     * absent or nothing matches.
     */
    public RecommendationProvider getDefaultProvider() {
        if (providers != null) {
            for (RecommendationProvider prov : providers) {
                if (prov != null && StringUtils.equals(prov.name, defaultProvider)) {
                    return prov;
                }
            }
        }
        return null;
    }

    /**
     * Unlike getDefaultProvider, this ignores case, so getProvider("abc") finds a provider named
     * "ABC". Every entry and its name must be non-null.
     */
    public RecommendationProvider getProvider(String name) {
        if (providers != null) {
            for (RecommendationProvider provider : providers) {
                if (provider.name.equalsIgnoreCase(name)) {
                    return provider;
                }
            }
        }
        return null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public static final class RecommendationProvider {

        @SerializedName("name")
        public String name;

        @SerializedName("domain")
        public String domain;

        @SerializedName("publisherId")
        public String publisherId;

        @SerializedName("widgetId")
        public String widgetId;

        @SerializedName("apiKey")
        public String apiKey;

    }

}
