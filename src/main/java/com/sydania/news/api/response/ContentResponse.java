/*
 * Gson model of a content list whose items each carry a headline, an image, a link and a brand as
 * plain strings.
 */
package com.sydania.news.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentResponse {
    @SerializedName("content")
    public List<ContentItem> content;

    public class ContentItem {
        @SerializedName("headline")
        public String headline;

        @SerializedName("image")
        public String image;

        @SerializedName("url")
        public String url;

        @SerializedName("brand")
        public String brand;
    }
}
