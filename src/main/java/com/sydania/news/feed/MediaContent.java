/*
 * Holds one media rendition read from a feed, with plain getters and setters for its fields. Apart
 * from copy, only setURL does any work: it turns the string into a java.net.URL, logging and
 * leaving the field as it was on null or malformed input. The two bitrate constants are reached
 * through static getters.
 */
package com.sydania.news.feed;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One media:content rendition of a feed item: its URL, type and medium, bitrate in kbps, file size
 * and frame size.
 */
public class MediaContent {
	private static final String TAG = MediaContent.class.getSimpleName();

	/**
	 * Target bitrates in kbps for high- and low-resolution playback.
	 */
	private static final int HIGH_MEDIA_BITRATE = 2000;
	private static final int LOW_MEDIA_BITRATE = 400;

	private URL url;
	private String type;
	private String medium;
	/**
	 * Starts at 0 rather than null, so a rendition whose bitrate is never set reads as 0 kbps, and
	 * getBitrate returns null only if setBitrate was given null.
	 */
	private Long bitrate = 0L;
	private Long fileSize;
	private Integer width;
	private Integer height;

	public static int getHighMediaBitrate() {
		return HIGH_MEDIA_BITRATE;
	}

	public static int getLowMediaBitrate() {
		return LOW_MEDIA_BITRATE;
	}

	/**
	 * Copies every field into a fresh instance, so setters called on the copy leave this one
	 * unchanged.
	 */
	public MediaContent copy() {
		MediaContent copy = new MediaContent();
		copy.url = this.url;
		copy.type = this.type;
		copy.medium = this.medium;
		copy.bitrate = this.bitrate;
		copy.fileSize = this.fileSize;
		copy.width = this.width;
		copy.height = this.height;
		return copy;
	}

	public Long getBitrate() {
		return bitrate;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public Integer getHeight() {
		return height;
	}

	public String getMedium() {
		return medium;
	}

	public String getType() {
		return type;
	}

	public URL getURL() {
		return url;
	}

	public Integer getWidth() {
		return width;
	}

	public void setBitrate(Long bitrate) {
		this.bitrate = bitrate;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * A malformed URL is logged and leaves the URL unset.
	 */
	public void setURL(String url) {
		if (url == null) {
			Log.w(TAG, "missing media url");
			return;
		}
		try {
			// Each whitespace character becomes %20, so "a b.mp4" is stored as "a%20b.mp4"; a tab
			// or newline is replaced the same way.
			this.url = new URL(url.replaceAll("\\s", "%20"));
		} catch (MalformedURLException mux) {
			Log.w(TAG, "bad media url: " + url, mux);
		}
	}

	public void setWidth(Integer width) {
		this.width = width;
	}
}
