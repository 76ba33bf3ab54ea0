/*
 * Models a video clip feed item whose fields Gson fills from wn: and media: keys, and picks which
 * stream to play. Stream choice goes through getCloudVideo: an HLS entry wins; otherwise MP4
 * entries in the media group are ranked by normalized bitrate, either nearest a target (2000 for
 * high, 400 for low, on Android) or highest. The subtitle is parsed lazily from a raw JSON element
 * and cached. The date display flags default to true when options are absent.
 */
package com.sydania.news.content.model;

import android.util.Log;

import com.sydania.news.platform.Platform;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Video clip content item.
 */
public class VideoClip extends RssItem {
    @SerializedName("wn:status")
    private String status;
    @SerializedName("wn:contentgroup")
    private Integer contentGroup;
    @SerializedName("wn:displayorder")
    private Integer displayOrder;
    @SerializedName("wn:clipid")
    private Integer clipId;
    @SerializedName("wn:featuretype")
    private String featureType;
    @SerializedName("wn:lastediteddate")
    private String updatedOnDate;

    // may be a single object or an array of subtitles
    @SerializedName("media:subTitle")
    public JsonElement mediaSubtitleElement;

    /**
     * Null means not yet parsed, or parsing produced nothing, so getMediaSubtitle tries the parse
     * again on each call until a subtitle is found or set.
     */
    private MediaSubtitle cachedMediaSubtitle = null;

    // true when bitrate is nearer to targetBitrate than lastBitrate is
    private static boolean isCloserBitrate(int targetBitrate, Long lastBitrate, Long bitrate) {
        // A candidate without a bitrate never wins, and a known bitrate always beats an unknown
        // current one.
        if (bitrate == null) {
            return false;
        }

        if (lastBitrate == null) {
            return true;
        }

        // Strict comparison keeps the earlier entry on a tie. With target 2000 and last 1500 (500
        // away), a candidate of 2400 (400 away) wins, but 2500 (also 500 away) loses.
        return Math.abs(targetBitrate - lastBitrate) > Math.abs(targetBitrate - bitrate);
    }

    /**
     * An entry counts as MP4 when its type is video/mp4 in any case or its URL contains .mp4. The
     * first such entry is kept as a starting point even if its bitrate is null. Returns null when
     * there is no media group or no MP4 entry.
     */
    private MediaGroup.MediaContent getHighestBitrateMp4() {
        MediaGroup.MediaContent lastContent = null;
        MediaGroup mediaGroup = getMediaGroup();
        if (mediaGroup != null) {
            for (MediaGroup.MediaContent mediaContent : mediaGroup.getMediaContents()) {
                if ("video/mp4".equalsIgnoreCase(mediaContent.getType()) || mediaContent.getUrl().contains(".mp4")) {
                    // Compares the normalized bitrates, and only a strictly higher value replaces
                    // the current entry; a missing bitrate never replaces a known one.
                    Long nextBitrate = normalizeBitrate(mediaContent.getBitrate());
                    Long lastBitrate = (lastContent != null) ? normalizeBitrate(lastContent.getBitrate()) : null;
                    if (lastContent == null || (nextBitrate != null && (lastBitrate == null || nextBitrate > lastBitrate))) {
                        lastContent = mediaContent;
                    }
                }
            }
        }

        return lastContent;
    }

    /**
     * Uses the same MP4 filter and starting rule as getHighestBitrateMp4. An entry replaces the
     * current pick only when its normalized bitrate is strictly closer to targetBitrate, so the
     * result is the first entry at the smallest distance.
     */
    private MediaGroup.MediaContent selectMp4NearBitrate(int targetBitrate) {
        MediaGroup.MediaContent lastContent = null;
        MediaGroup mediaGroup = getMediaGroup();

        if (mediaGroup != null) {
            for (MediaGroup.MediaContent mediaContent : mediaGroup.getMediaContents()) {
                if ("video/mp4".equalsIgnoreCase(mediaContent.getType()) || mediaContent.getUrl().contains(".mp4")) {
                    Long nextBitrate = normalizeBitrate(mediaContent.getBitrate());
                    Long lastBitrate = (lastContent != null) ? normalizeBitrate(lastContent.getBitrate()) : null;
                    if (lastContent == null || isCloserBitrate(targetBitrate, lastBitrate, nextBitrate)) {
                        lastContent = mediaContent;
                    }
                }
            }
        }

        return lastContent;
    }

    // values above 100000 are divided by 1000
    private static Long normalizeBitrate(Long bitrate) {
        if (bitrate == null) {
            return null;
        }

        // Integer division, so 2500000 and 2500999 both become 2500, while exactly 100000 stays
        // unchanged.
        return (bitrate > 100000) ? (bitrate / 1000) : bitrate;
    }

    /**
     * High bitrate picks the MP4 nearest 2000 and low bitrate the one nearest 400, both compared
     * after normalizeBitrate.
     */
    MediaGroup.MediaContent pickMediaContent(boolean hiBitrate) {
        if (hiBitrate) {
            return getHiResolutionMediaContent();
        }

        return getLowResolutionMediaContent();
    }

    /**
     * Returns the first HLS entry, matched by the MIME type application/x-mpegURL in any case or
     * by a URL containing .m3u8, ahead of any MP4, so hiBitrate matters only when no such entry
     * exists. Without one, Android gets the nearest-bitrate MP4 and other platforms get the
     * highest-bitrate MP4. Returns null when nothing matches.
     */
    public MediaGroup.MediaContent getCloudVideo(boolean hiBitrate, Platform platform) {
        MediaGroup mediaGroup = getMediaGroup();
        if (mediaGroup != null) {
            for (MediaGroup.MediaContent content : mediaGroup.getMediaContents()) {
                if ("application/x-mpegURL".equalsIgnoreCase(content.getType())
                        || (content.getUrl() != null && content.getUrl().contains(".m3u8"))) {
                    return content;
                }
            }
        }

        if (platform == Platform.ANDROID) {
            return pickMediaContent(hiBitrate);
        } else {
            return getHighestBitrateMp4();
        }
    }

    public Integer getContentGroup() {
        return contentGroup;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public String getFallbackUrl(boolean hiBitrate, Platform platform) {
        MediaGroup.MediaContent mediaContent = getFallbackVideo(hiBitrate, Platform.ANDROID);
        if (mediaContent != null) {
            return mediaContent.getUrl();
        }

        return null;
    }

    /**
     * Runs the same MP4 selection as the fallback branch of getCloudVideo, without the HLS search.
     */
    public MediaGroup.MediaContent getFallbackVideo(boolean hiBitrate, Platform platform) {
        getMediaGroup();
        if (platform == Platform.ANDROID) {
            return pickMediaContent(hiBitrate);
        } else {
            return getHighestBitrateMp4();
        }
    }

    public MediaGroup.MediaContent getHiResolutionMediaContent() {
        return selectMp4NearBitrate(2000);
    }

    public Integer getId() {
        return clipId;
    }

    public MediaGroup.MediaContent getLowResolutionMediaContent() {
        return selectMp4NearBitrate(400);
    }

    /**
     * For an array only the first element is kept, and an empty array leaves the cache null. Any
     * exception while parsing is logged and also leaves it null, so the next call tries again. A
     * value stored through setMediaSubtitle is returned without parsing.
     */
    public MediaSubtitle getMediaSubtitle() {
        if (cachedMediaSubtitle == null) {
            try {
                final Gson gson = new Gson();
                if (mediaSubtitleElement.isJsonArray()) {
                    MediaSubtitle[] mediaSubtitleArr = gson.fromJson(mediaSubtitleElement, MediaSubtitle[].class);
                    if (mediaSubtitleArr != null && mediaSubtitleArr.length > 0) {
                        cachedMediaSubtitle = mediaSubtitleArr[0];
                    }
                } else {
                    MediaSubtitle mediaSubtitle = gson.fromJson(mediaSubtitleElement, MediaSubtitle.class);
                    if (null != mediaSubtitle) {
                        cachedMediaSubtitle = mediaSubtitle;
                    }
                }
            } catch (Exception e) {
                Log.e("VideoClip", "Error in parsing mediaSubtitle object");
            }
        }

        return cachedMediaSubtitle;
    }

    /**
     * Always resolves as the Android platform. It yields the HLS URL if present, otherwise the URL
     * of the MP4 nearest 2000 or 400 depending on hiBitrate, or null.
     */
    public String getMediaUrl(boolean hiBitrate) {
        MediaGroup.MediaContent content = getCloudVideo(hiBitrate, Platform.ANDROID);
        if (content != null) {
            return content.getUrl();
        }
        return null;
    }

    public String getStatusString() {
        return status;
    }

    @Override
    public ContentType getType() {
        return ContentType.VIDEO_CLIP;
    }

    public String getTypeString() {
        return featureType;
    }

    public String getUpdatedOnDate() {
        return updatedOnDate;
    }

    public void setContentGroup(Integer contentGroup) {
        this.contentGroup = contentGroup;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setId(Integer id) {
        this.clipId = id;
    }

    /**
     * Replaces the cached subtitle, which getMediaSubtitle then returns instead of parsing.
     * Passing null makes the next get parse again.
     */
    public void setMediaSubtitle(MediaSubtitle mediaSubtitle) {
        this.cachedMediaSubtitle = mediaSubtitle;
    }

    public void setStatusString(String status) {
        this.status = status;
    }

    public void setTypeString(String featureType) {
        this.featureType = featureType;
    }

    public void setUpdatedOnDate(String updatedDate) {
        this.updatedOnDate = updatedDate;
    }

    @Override
    public boolean showPublishedTimeOnAbstract() {
        // Uses the clip flag for published time only when every level of the options is present;
        // otherwise the time is shown.
        if (getOptions() != null
                && getOptions().dateInfo != null
                && getOptions().dateInfo.published != null) {
            return getOptions().dateInfo.published.showOnClip;
        }

        return true;
    }

    @Override
    public boolean showUpdatedTimeOnAbstract() {
        // Follows the same fallback as the published flag: the time is shown unless the updated
        // options say otherwise.
        if (getOptions() != null
                && getOptions().dateInfo != null
                && getOptions().dateInfo.updated != null) {
            return getOptions().dateInfo.updated.showOnClip;
        }

        return true;
    }
}
