/*
 * Holds a URL and a title text that Gson reads from the "url" and "text" JSON keys, and checks
 * that both are present.
 */
package com.sydania.news.model.config

import com.google.gson.annotations.SerializedName

data class CcpaCustomization(
    @SerializedName("url")
    @JvmField val url: String,
    @SerializedName("text")
    @JvmField val titleText: String,
) {
    fun isValid(): Boolean {
        return url != null && titleText != null
    }

    override fun toString(): String {
        return "CCPACustomization(url=$url, titleText=$titleText)"
    }
}
