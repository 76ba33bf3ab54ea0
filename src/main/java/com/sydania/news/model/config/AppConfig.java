/*
 * Holds the app's configuration as Gson deserializes it, and derives runtime state from it once
 * postInitialize has run. postInitialize marks the first configured weather location as the
 * default and appends the user's saved locations. It also restores the selected location from
 * preferences, builds the region list from comma-separated strings, pushes colors and ad flags
 * from sections down to their subsections, and copies contact values into the settings map. The
 * selection lives in the isSelected flags of currentConditionsLocations and in the
 * "selected_location" preference, which setSelectedLocation writes and syncSelectedLocation reads
 * back by name. The enabled checks only test which config blocks are present and non-empty.
 */
package com.sydania.news.model.config;

import android.location.Location;
import android.util.Pair;

import com.sydania.news.App;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.ConditionsProvider;
import com.sydania.news.model.config.conditions.TrafficMapConfig;
import com.sydania.news.model.config.conditions.WeatherConfig;
import com.sydania.news.ui.CommonUtils;
import com.sydania.news.ui.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import app.resources.ResString;
import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : A class containing all the customizable attributes of the News App
 */

public final class AppConfig {

    @SerializedName("customer")
    public Customer customer;

    @SerializedName("pushBehavior")
    public PushBehavior pushBehavior;

    @SerializedName("tracking")
    public TrackingConfig tracking;

    @SerializedName("advertising")
    public Advertising advertising;

    @SerializedName("search")
    public SearchConfig search;

    @SerializedName("recommendation")
    public RecommendationConfig recommendation;

    @SerializedName("brandCustomization")
    public BrandCustomization brandCustomization;

    @SerializedName("weather")
    public WeatherConfig weather;

    @SerializedName("trafficMap")
    public TrafficMapConfig trafficMap;

    @SerializedName("currentConditionsProviders")
    public List<ConditionsProvider> currentConditionsProviders;

    @SerializedName("currentConditionsLocations")
    public List<ConditionsLocation> currentConditionsLocations;

    // accessed via getDefaultLocation()
    @SerializedName("defaultLocation")
    private ConditionsLocation defaultLocation;

    @SerializedName("regions")
    public List<Region> regions;

    @SerializedName("regionalization")
    public RegionalizationConfig regionalization;

    @SerializedName("navigationBar")
    public List<AppConfigEntry> navigationBar;

    @SerializedName("firstTimeUserExperience")
    public List<FtueCustomization> firstTimeUserExperience;

    public CcpaCustomization ccpa;

    public Boolean crashlyticsEnabled;

    @SerializedName("ftueClosingEnabled")
    public boolean ftueClosingEnabled;

    /*
     some configs go within that Connect section
     that's why we write them to the settings Map for later access
      */
    @SerializedName("connect")
    private ConnectConfig connect;

    public boolean severeWeatherPresent; // dynamic config
    public boolean abrStreamingEnabled; // dynamic config
    /**
     * postInitialize sets this to true when any top-level section reports isClosing; subsections
     * are not checked.
     */
    public boolean closingSectionPresent = false; // dynamic config

    /**
     * Only postInitialize fills this, from the connect block, so every key is missing before that
     * call.
     */
    private Map<String, String> settings = new HashMap<>();

    /**
     * Starts empty so postInitialize can call sections.size() when the JSON has no "sections" key.
     * Gson builds the object through the no-arg constructor and leaves fields for absent keys at
     * their initial values.
     */
    @SerializedName("sections")
    public List<Section> sections = new ArrayList<>();

    AppConfig() {

    }

    /**
     * Needs a non-null currentConditionsLocations. With a stored name, every entry's flag is
     * reset, so only entries with exactly that name end up selected; if none match, none is
     * selected and getSelectedLocation falls back to defaultLocation. Without a stored name, only
     * the default is flagged, or the first entry, which then becomes the default, and the other
     * flags are left as they were. Example: stored "Downtown" with entries [My Location, Downtown]
     * selects only the second.
     */
    private void syncSelectedLocation() {
        if (PrefUtils.exists("selected_location")) {
            String selectedLoc = PrefUtils.getPref("selected_location", "");
            for (ConditionsLocation l : currentConditionsLocations) {
                l.isSelected = l.name.equals(selectedLoc);
            }
        } else {
            if (currentConditionsLocations.size() > 0) {
                if (defaultLocation == null) {
                    defaultLocation = currentConditionsLocations.get(0);
                }
                defaultLocation.isSelected = true;
            }
        }
    }

    /**
     * The block name must match exactly, including case. Returns false when no weatherBlocks list
     * was parsed.
     */
    private boolean hasSevereWeatherAlert() {
        if (weather.weatherBlocks == null) {
            return false;
        }
        for (WeatherConfig.WeatherBlockConfig config : weather.weatherBlocks) {
            if ("severe-weather-alert".equals(config.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the "user_saved_locations" preference as a JSON array of locations. It returns a new
     * list, empty when the preference is missing, so callers never get null.
     */
    public static List<ConditionsLocation> getSavedConditionsLocations() {
        Type type = new TypeToken<List<ConditionsLocation>>() {
        }.getType();

        List<ConditionsLocation> locationList;
        if (PrefUtils.exists("user_saved_locations")) {
            String json = PrefUtils.getPref("user_saved_locations", "");
            // Gson returns null for empty JSON text, which gives an empty list like a missing
            // preference.
            locationList = new Gson().fromJson(json, type);
            if (locationList == null) {
                locationList = new ArrayList<>();
            }
        } else {
            locationList = new ArrayList<>();
        }
        return locationList;
    }

    /**
     * Keeps one "my location" entry at index 0. An existing one is removed only when it sits at
     * the head; a new entry with the localized label is then inserted there and the selection is
     * re-synced, so the new entry is selected if the stored name equals that label. Example: [old
     * MyLoc, A, B] becomes [new MyLoc, A, B]. An empty list still gets the entry; a null list is
     * left alone.
     */
    public void addMyLocation() {
        if (currentConditionsLocations == null) return;
        if (currentConditionsLocations.size() > 0) {
            ConditionsLocation location = currentConditionsLocations.get(0);
            if (location.isMyLocation) {
                currentConditionsLocations.remove(location);
            }
        }
        ConditionsLocation myLocation = new ConditionsLocation(App.getContext().getString(ResString.frn_my_location));
        myLocation.isMyLocation = true;
        currentConditionsLocations.add(0, myLocation);
        syncSelectedLocation();
    }

    /**
     * The location is appended at the end without a duplicate check. It is dropped silently when
     * no locations are configured at all.
     */
    public void addToGlobalLocation(ConditionsLocation location) {
        if (currentConditionsLocations == null || currentConditionsLocations.size() <= 0)
            return;
        currentConditionsLocations.add(location);
    }

    /**
     * Only top-level sections are searched and the first closing one wins. Null means either that
     * no section is closing or that the closing one has no background color.
     */
    public Integer getClosingBackgroundColor() {
        if (sections == null || sections.size() <= 0) {
            return null;
        }

        for (Section section : sections) {
            if (section.isClosing()) {
                return section.backgroundColor;
            }
        }
        return null;
    }

    /**
     * Same search as getClosingBackgroundColor: the first top-level section whose isClosing is
     * true, with subsections ignored.
     */
    public Section getClosingSection() {
        if (sections == null || sections.size() <= 0) {
            return null;
        }

        for (Section section : sections) {
            if (section.isClosing()) {
                return section;
            }
        }

        return null;
    }

    /**
     * Names must match exactly, including case. StringUtils.equals treats two nulls as equal, so a
     * null providerName matches the first provider that has no name.
     */
    public ConditionsProvider getConditionsProvider(String providerName) {
        if (currentConditionsProviders == null || currentConditionsProviders.size() <= 0) {
            return null;
        }
        int size = currentConditionsProviders.size();
        for (int i = 0; i < size; i++) {
            ConditionsProvider conditionsProvider = currentConditionsProviders.get(i);
            if (StringUtils.equals(conditionsProvider.name, providerName)) {
                return conditionsProvider;
            }
        }
        return null;
    }

    /**
     * Null until postInitialize finds at least one configured location, or until
     * syncSelectedLocation picks the first entry.
     */
    public ConditionsLocation getDefaultLocation() {
        return defaultLocation;
    }

    /**
     * Returns a new empty list when the block is absent. Otherwise it returns the parsed list
     * itself, so changes the caller makes alter this config.
     */
    public List<FtueCustomization> getFTUECustomizations() {
        if (firstTimeUserExperience == null) {
            return new ArrayList<>();
        }
        return firstTimeUserExperience;
    }

    /**
     * A fixed 600000 ms, which is ten minutes, whatever was parsed.
     */
    public long getNewsAutoRefreshThresholdMilliSec() {
        return 600000L;
    }

    /**
     * Returns the first entry flagged isSelected, otherwise defaultLocation. That is null when no
     * locations were configured or postInitialize has not run.
     */
    public ConditionsLocation getSelectedLocation() {
        if (currentConditionsLocations == null) return null;
        ConditionsLocation selectedLocation = null;
        int size = currentConditionsLocations.size();
        for (int i = 0; i < size; i++) {
            ConditionsLocation l = currentConditionsLocations.get(i);
            if (l.isSelected) {
                selectedLocation = l;
                break;
            }
        }
        if (selectedLocation == null) { // fallback
            selectedLocation = defaultLocation;
        }
        return selectedLocation;
    }

    /**
     * For a configured location this is its center point. For the "my location" entry it is the
     * device position from LocationHelper when one is available, else the default location's
     * center point. For example, with no fix yet, a user on My Location gets the coordinates of
     * the first configured location.
     */
    public LatLng getSelectedLocationSilently() {
        // check if selected location is MyLocation
        ConditionsLocation selectedLocation = getSelectedLocation();
        LatLng latLng = selectedLocation.centerPoint;
        if (selectedLocation.isMyLocation) {
            // LocationHelper may not have been initialized, use defaultLocation instead
            Location location = LocationHelper.getInstance().getLocation();
            if (location != null) {
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
            } else {
                latLng = defaultLocation.centerPoint;
            }
        }
        return latLng;
    }

    /**
     * Lookups are exact, and keys come only from the connect block. For example,
     * getSetting("tosUrl") gives connect.tosUrl after postInitialize.
     */
    public String getSetting(String key) {
        return settings.get(key);
    }

    /**
     * Starts as a pair of empty strings, which is returned when no provider is named "wdt". The
     * loop does not stop at a match, so with several such providers the last one wins, and its
     * appId or appKey may be null if the JSON lacked them.
     */
    public Pair<String, String> getWdtCredentials() {
        Pair<String, String> credentials = new Pair<>("", "");

        if (currentConditionsProviders == null) {
            return credentials;
        }

        for (ConditionsProvider provider : currentConditionsProviders) {
            if (StringUtils.equals(provider.name, "wdt")) {
                credentials = new Pair<>(provider.appId, provider.appKey);
            }
        }
        return credentials;
    }

    /**
     * Works like getWdtCredentials: an empty string when no provider is named "wsi", otherwise the
     * last matching provider's serviceId, which may be null.
     */
    public String getWsiServiceId() {
        if (currentConditionsProviders == null) {
            return "";
        }

        String serviceId = "";
        for (ConditionsProvider provider : currentConditionsProviders) {
            if (StringUtils.equals(provider.name, "wsi")) {
                serviceId = provider.serviceId;
            }
        }
        return serviceId;
    }

    /**
     * Run once, right after Gson parsing and before the getters that depend on derived state,
     * because each call appends the saved locations again. Each step is an independent block,
     * skipped when its part of the config is absent.
     */
    public void postInitialize() {
        // set traffic map to default if it exists
        if (trafficMap != null) {
            // Overwrites whatever type came from the JSON. mapConfig must be present whenever
            // trafficMap is.
            trafficMap.mapConfig.type = 1;
        }

        // constructing config for default and my location
        if (currentConditionsLocations != null && currentConditionsLocations.size() > 0) {

            // The default is taken before the saved locations are appended, so a user-saved
            // location never becomes the default.
            defaultLocation = currentConditionsLocations.get(0);
            defaultLocation.isDefault = true;

            // check for saved locations
            List<ConditionsLocation> savedConditionsLocations = getSavedConditionsLocations();
            // Saved locations go after the configured ones, and duplicates are not removed. The
            // selection is synced only after they are added, so a stored name can match a saved
            // location.
            currentConditionsLocations.addAll(savedConditionsLocations);
            syncSelectedLocation();
        }

        if (brandCustomization != null) {
            brandCustomization.postInitialize();
        }

        if (CommonUtils.isAdEnabled(advertising)) {
            advertising.postInitialize();
        }

        // set weather config custom params
        if (weather != null) {
            weather.postInitialize();
        }

        // parse regionalization data
        if (regionalization != null) {
            // Each string is split on commas and each part is trimmed. The region count follows
            // reactRegions, so flavorRegions needs at least as many parts, while backEndDomains
            // may be shorter. Example: reactRegions "east, west", flavorRegions "e,w" and
            // backEndDomains "d1" give (east, e, d1) and (west, w) with backEndDomain unset.
            String[] reactRegions = regionalization.reactRegions.split(",");
            String[] flavorRegions = regionalization.flavorRegions.split(",");

            String[] backEndDomains = new String[]{};
            if (regionalization.backEndDomains != null) {
                backEndDomains = regionalization.backEndDomains.split(",");
            }
            ArrayList<Region> regions = new ArrayList<>(reactRegions.length);
            for (int i = 0, size = reactRegions.length; i < size; i++) {
                Region region = new Region();
                region.reactRegion = reactRegions[i].trim();
                region.flavorRegion = flavorRegions[i].trim();
                if (backEndDomains.length > i) {
                    // Like the other parts, the domain is trimmed, so spaces after commas are
                    // dropped.
                    region.backEndDomain = backEndDomains[i].trim();
                }
                regions.add(region);
            }

            // Replaces any regions list that came from the JSON.
            this.regions = regions;
        }

        // set the common props of the sections and subsections
        if (sections.size() > 0) {
            // sections
            for (Section section : sections) {
                section.postInitialize();
                // Homepage sections always go into the pager, whatever the JSON said.
                if (section.isHomepage()) {
                    section.includeInPager = true;
                }
                if (section.isClosing()) {
                    closingSectionPresent = true;
                }
                section.isWeather();
                // subsections
                if (section.subsections != null && section.subsections.size() > 0) {

                    // A subsection takes its parent's background, highlight and timestamp colors
                    // and showAds only where its own value is null. Sub-subsections are filled
                    // after their parent, so a value set on a top-level section reaches two levels
                    // down when neither child level sets it. Nesting deeper than three levels is
                    // not visited here.
                    for (Section subsection : section.subsections) {
                        subsection.postInitialize();
                        if (subsection.backgroundColor == null) {
                            subsection.backgroundColor = section.backgroundColor;
                        }

                        if (subsection.highlightColor == null) {
                            subsection.highlightColor = section.highlightColor;
                        }

                        if (subsection.timestampColor == null) {
                            subsection.timestampColor = section.timestampColor;
                        }

                        if (subsection.showAds == null) {
                            subsection.showAds = section.showAds;
                        }

                        // sub-subsections
                        if (subsection.subsections != null && subsection.subsections.size() > 0) {

                            for (Section subSubsection : subsection.subsections) {
                                subSubsection.postInitialize();
                                if (subSubsection.backgroundColor == null) {
                                    subSubsection.backgroundColor = subsection.backgroundColor;
                                }

                                if (subSubsection.highlightColor == null) {
                                    subSubsection.highlightColor = subsection.highlightColor;
                                }

                                if (subSubsection.timestampColor == null) {
                                    subSubsection.timestampColor = subsection.timestampColor;
                                }

                                if (subSubsection.showAds == null) {
                                    subSubsection.showAds = subsection.showAds;
                                }
                            }

                        }

                    }

                    /*
                     flag sections having a subsection that is not an item vertical list
                      */
                    for (Section subsection : section.subsections) {
                        // Every subsection needs a non-null layoutType here. The scan stops at the
                        // first one that is not "itemVerticalList".
                        if (!subsection.layoutType.equals("itemVerticalList")) {
                            section.hasDifferentLayoutTypes = true;
                            break;
                        }
                    }
                }


            }
        }

        // populating connect to settings
        if (connect != null) {
            // Only non-null values are stored, under keys equal to the connect field names.
            if (connect.newsTipEmail != null) {
                settings.put("newsTipEmail", connect.newsTipEmail);
            }
            if (connect.sharePhotoEmail != null) {
                settings.put("sharePhotoEmail", connect.sharePhotoEmail);
            }
            if (connect.bugReportEmail != null) {
                settings.put("bugReportEmail", connect.bugReportEmail);
            }
            if (connect.callUsPhone != null) {
                settings.put("callUsPhone", connect.callUsPhone);
            }
            if (connect.aboutUsUrl != null) {
                settings.put("aboutUsUrl", connect.aboutUsUrl);
            }
            if (connect.privacyPolicyUrl != null) {
                settings.put("privacyPolicyUrl", connect.privacyPolicyUrl);
            }
            if (connect.tosUrl != null) {
                settings.put("tosUrl", connect.tosUrl);
            }
        }
    }

    /**
     * True whenever a pushBehavior block was parsed, even an empty one.
     */
    public boolean pushEnabled() {
        return pushBehavior != null;
    }

    /**
     * Checks if a radar block is in list of weather blocks, and non-null
     *
     * @return true if radar is both in weather screen, and navigation menu
     */
    public boolean radarVisibilityInNavigationMenu() {
        return weather != null && weather.getRadarBlock() != null && weather.showRadarInNavigationMenu;
    }

    /**
     * Also needs setInitialized(true) to have been called. A recommendation block alone, or one
     * whose defaultProvider names no listed provider, reports disabled.
     */
    public boolean recommendationEnabled() {
        return recommendation != null && recommendation.getDefaultProvider() != null &&
                recommendation.isInitialized();
    }

    public boolean searchEnabled() {
        return search != null;
    }

    /**
     * Stores the name so that syncSelectedLocation can restore the choice by name on the next
     * postInitialize or addMyLocation. Entries are then flagged through ConditionsLocation.equals.
     * Needs a non-null location and location list.
     */
    public void setSelectedLocation(ConditionsLocation selectedLocation) {
        PrefUtils.setPref("selected_location", selectedLocation.name);
        for (ConditionsLocation location : currentConditionsLocations) {
            location.isSelected = location.equals(selectedLocation);
        }
    }

    /**
     * Needs weather enabled, the showSevereWeatherOnHomePage flag and a "severe-weather-alert"
     * block. The order of the && checks matters, because hasSevereWeatherAlert reads weather
     * without a null check.
     */
    public boolean severeWeatherHomepageEnabled() {
        return weatherEnabled() && weather.showSevereWeatherOnHomePage
                && hasSevereWeatherAlert();
    }

    public boolean trackingEnabled() {
        return tracking != null;
    }

    public boolean trafficEnabled() {
        return trafficMap != null;
    }

    /**
     * At least one weather block, one location and one provider must be present; missing any one
     * of them disables weather.
     */
    public boolean weatherEnabled() {
        return weather != null && weather.weatherBlocks != null
                && weather.weatherBlocks.size() > 0 && currentConditionsLocations != null
                && currentConditionsLocations.size() > 0 && currentConditionsProviders != null
                && currentConditionsProviders.size() > 0;
    }
}
