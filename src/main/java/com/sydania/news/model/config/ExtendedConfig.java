/*
 * Gson model that only carries parsed values for extended sections, navigation, first-time
 * experience, CCPA and two flags.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExtendedConfig {
    
    @SerializedName("extendedSections")
    public List<Section> extendedSections;
    
    @SerializedName("navigationBar")
    public List<AppConfigEntry> navigationBar;
    
    @SerializedName("firstTimeUserExperience")
    public List<FtueCustomization> firstTimeUserExperience;
    
    @SerializedName("ccpa")
    public CcpaCustomization ccpa;
    
    
    @SerializedName("shouldResetFTUE")
    public boolean shouldResetFTUE;
    
    /**
     * A Boolean, so an absent key stays null rather than false.
     */
    @SerializedName("enableCrashlytics")
    public Boolean enableCrashlytics;
    
}
