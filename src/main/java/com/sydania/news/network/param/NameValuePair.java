/*
 * Holds one name and value pair, which Gson maps from the JSON keys name and value.
 */
package com.sydania.news.network.param;

import com.google.gson.annotations.SerializedName;

public class NameValuePair {
    @SerializedName("name")
    public String paramName;

    @SerializedName("value")
    public String paramValue;
}
