package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * One first-run prompt, told apart by its type. The messages stay empty when the config gives
 * none, so the prompt screens fall back to their own texts.
 */
public final class FtueCustomization {

    @SerializedName("type")
    public String type;

    /**
     * Defaults stay when the key is absent, but an explicit JSON null still replaces them.
     */
    @SerializedName("primaryMessage")
    public String primaryMessage = "";

    @SerializedName("secondaryMessage")
    public String secondaryMessage = "";

    public boolean isPushNotificationPrompt() {
        // Exact, case-sensitive match; a null type matches neither prompt.
        return "pushNotificationPrompt".equals(type);
    }

    public boolean isRegionalizationPrompt() {
        return "regionalizationPrompt".equals(type);
    }
}
