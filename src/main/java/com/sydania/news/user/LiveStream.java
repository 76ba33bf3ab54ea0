package com.sydania.news.user;

import com.sydania.news.content.model.VideoClip;
import com.google.gson.annotations.SerializedName;

/**
 * Video clip for a live stream: the stream URI and live flag carry JSON names, and the placeholder
 * image URL is set separately through its setter.
 */
public class LiveStream extends VideoClip {
    @SerializedName("streamUri")
    public String streamUri;
    @SerializedName("isLive")
    public boolean isLive;
    public String placeholderImageUrl;

    public LiveStream(String streamUri, Boolean isLive) {
        this.streamUri = streamUri;
        // A null isLive throws NullPointerException when it is unboxed here.
        this.isLive = isLive;
    }

    public void setPlaceholderImageUrl(String placeholderImageUrl) {
        this.placeholderImageUrl = placeholderImageUrl;
    }
}
