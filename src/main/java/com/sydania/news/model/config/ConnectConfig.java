/*
 * Holds contact settings read by Gson: each public field is filled from the JSON key named in its
 * @SerializedName, and a key missing from the JSON leaves its field null.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * Contact addresses and links shown in the settings' support and info sections.
 */
public final class ConnectConfig {

    @SerializedName("newsTipEmail")
    public String newsTipEmail;

    @SerializedName("sharePhotoEmail")
    public String sharePhotoEmail;

    @SerializedName("bugReportEmail")
    public String bugReportEmail;

    @SerializedName("callUsPhone")
    public String callUsPhone;

    @SerializedName("aboutUsUrl")
    public String aboutUsUrl;

    @SerializedName("privacyPolicyUrl")
    public String privacyPolicyUrl;

    @SerializedName("tosUrl")
    public String tosUrl;
}
