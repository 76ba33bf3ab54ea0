/*
 * Gson model of push notification settings: the enabled push services, the providers with the name
 * of the default one, and the segmentation tags a user can choose. getDefaultProvider resolves the
 * default name to a provider, and inboxEnabled builds on it.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Description : Push Notification Module customizations
 */

public final class PushBehavior {
    
    @SerializedName("pushServices")
    public List<String> pushServices;
    
    @SerializedName("providers")
    public List<PushProvider> providers;
    
    @SerializedName("defaultProvider")
    public String defaultProvider;

    @SerializedName("pushSegmentationTags")
    public List<PushSegmentationTag> pushSegmentationTags;

    /**
     * tag, title and status come from the JSON, while enabled and selected are local state. Both
     * constructors set those to true and false, and Gson uses the no-arg constructor, so parsed
     * tags start the same way.
     */
    public static final class PushSegmentationTag {
        @SerializedName("tag")
        public String tag;

        @SerializedName("title")
        public String title;

        @SerializedName("status")
        public boolean status;

        public boolean enabled;
        public boolean selected;

        public PushSegmentationTag() {
            enabled = true;
            selected = false;
        }

        public PushSegmentationTag(String tag, String title, boolean status) {
            this.tag = tag;
            this.title = title;
            this.status = status;

            enabled = true;
            selected = false;
        }

        @Override
        public boolean equals(Object other) {
            // Equality rests on tag alone, so two entries with the same tag but different titles
            // are equal. An entry with a null tag equals nothing, not even itself.
            if (tag == null) return false;
            if (other instanceof PushSegmentationTag) {
                PushSegmentationTag otherObj = (PushSegmentationTag) other;
                return otherObj.tag != null && otherObj.tag.equals(tag);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The hash uses only the tag, matching equals.
            return tag == null ? 0 : tag.hashCode();
        }
    }

    /**
     * @return the default push service provider
     */
    public PushProvider getDefaultProvider() {
        // Assumes at least one provider. Returns the provider whose name matches defaultProvider,
        // or the first provider when none matches.
        for (PushProvider provider : providers) {
            // Names match ignoring case, so a defaultProvider of "urbanairship" picks a provider
            // named "UrbanAirship".
            if (StringUtils.equalsIgnoreCase(provider.name, defaultProvider)) {
                return provider;
            }
        }
        return providers.get(0);
    }

    /**
     * checks whether defaultProvider is UrbanAirship and showInbox is true
     *
     * @return true if the above conditions are met
     */
    public boolean inboxEnabled() {
        // Compares the defaultProvider string itself, so it needs a non-null defaultProvider. It
        // then reads showInbox from getDefaultProvider, which may return the first provider if no
        // name matched.
        return defaultProvider.equalsIgnoreCase("urbanAirship") && getDefaultProvider().showInbox;

    }
    
    /**
     * Exact, case-sensitive match on "closings"; false when no services list was parsed.
     */
    public boolean closingsPushServiceEnabled() {
        if (pushServices == null) {
            return false;
        }

        for (String service : pushServices) {
            if (StringUtils.equals(service, "closings")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as closingsPushServiceEnabled, for "severeWeather".
     */
    public boolean severeWeatherPushServiceEnabled() {
        if (pushServices == null) {
            return false;
        }

        for (String service : pushServices) {
            if (StringUtils.equals(service, "severeWeather")) {
                return true;
            }
        }
        return false;
    }
    
    public static final class PushProvider {
        @SerializedName("gcmSender")
        public String gcmSender;

        @SerializedName("name")
        public String name;

        @SerializedName("showInbox")
        public boolean showInbox;

        @SerializedName("appId")
        public String appId;

        @SerializedName("appKey")
        public String appKey;

        @SerializedName("appSecret")
        public String appSecret;

        /**
         * Collects five of the provider's values under their field names. showInbox is left out,
         * and null values are kept as entries.
         */
        public HashMap<String, String> getParams() {
            HashMap<String, String> pushParams = new HashMap<>(6);
            pushParams.put("name", this.name);
            pushParams.put("appId", this.appId);
            pushParams.put("appKey", this.appKey);
            pushParams.put("appSecret", this.appSecret);
            pushParams.put("gcmSender", this.gcmSender);
            return pushParams;
        }
    }

}
