/*
 * Gson model of a session reply: a session string plus a list of items, each with branding, a
 * name, a link and a list of thumbnails that hold only a URL.
 */
package com.sydania.news.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SessionResponse {
    @SerializedName("session")
    public String session;

    @SerializedName("list")
    public List<ListItem> list;

    public final static class ListItem {
        @SerializedName("branding")
        public String branding;

        @SerializedName("name")
        public String name;

        @SerializedName("thumbnail")
        public List<Thumbnail> thumbnail;

        @SerializedName("url")
        public String url;
    }

    public final static class Thumbnail {
        @SerializedName("url")
        public String url;
    }
}
