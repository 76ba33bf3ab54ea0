package com.sydania.news.content.model;

/**
 * The kinds of content a feed item or search result can be.
 */
public enum ContentType {
    /**
     * Used to tell articles from video clips.
     */
    ARTICLE,
    VIDEO_CLIP
}
