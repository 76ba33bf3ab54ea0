/*
 * Describes one content section as Gson reads it from JSON and as it is passed between Android
 * components through a Parcel. The nested AdUnitSize, Video and Feed types are Parcelable too, so
 * a whole section tree, including subsections and Advertising.AdTarget entries, can be flattened
 * and rebuilt. After parsing, postInitialize turns the raw category colour strings into colour
 * ints and assigns a random uuid. Only the derived colours and the uuid go into the parcel, not
 * the raw strings. writeToParcel and the Parcel constructor must keep exactly the same field
 * order.
 */
package com.sydania.news.model.config;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sydania.news.ui.ColorUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Configuration of a content section, read from JSON and passed around as a Parcelable.
 */
public final class Section implements Parcelable {

    /**
     * Width is written before height and read back in that order.
     */
    public static final class AdUnitSize implements Parcelable {

        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(width);
            dest.writeInt(height);
        }

        protected AdUnitSize(Parcel in) {
            width = in.readInt();
            height = in.readInt();
        }

        public static final Creator<AdUnitSize> CREATOR = new Creator<AdUnitSize>() {
            @Override
            public AdUnitSize createFromParcel(Parcel in) {
                return new AdUnitSize(in);
            }

            @Override
            public AdUnitSize[] newArray(int size) {
                return new AdUnitSize[size];
            }
        };
    }

    public static final class Video implements Parcelable {

        @SerializedName("livestreamServiceUrl")
        public String livestreamServiceUrl;
        @SerializedName("streamUrl")
        public String streamUrl;
        @SerializedName("placeholderImageUrl")
        public String placeholderImageUrl;
        @SerializedName("feed")
        public Feed feed;

        public boolean hasLiveStreamServiceUrl() {
            return !TextUtils.isEmpty(livestreamServiceUrl);
        }

        public boolean hasStreamUrl() {
            return !TextUtils.isEmpty(streamUrl);
        }

        public boolean hasVideoClipsFeed() {
            return feed != null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(livestreamServiceUrl);
            dest.writeString(streamUrl);
            dest.writeString(placeholderImageUrl);
            // writeParcelable also records the class so readParcelable can rebuild it with the
            // Feed class loader; a null feed comes back as null.
            dest.writeParcelable(feed, flags);
        }

        protected Video(Parcel in) {
            livestreamServiceUrl = in.readString();
            streamUrl = in.readString();
            placeholderImageUrl = in.readString();
            feed = in.readParcelable(Feed.class.getClassLoader());
        }

        public static final Creator<Video> CREATOR = new Creator<Video>() {
            @Override
            public Video createFromParcel(Parcel in) {
                return new Video(in);
            }

            @Override
            public Video[] newArray(int size) {
                return new Video[size];
            }
        };
    }

    public static final class Feed implements Parcelable {

        @SerializedName("contentType")
        public String contentType;
        @SerializedName("categoryId")
        public String categoryId;
        @SerializedName("feedUrl")
        public String feedUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(contentType);
            dest.writeString(categoryId);
            dest.writeString(feedUrl);
        }

        protected Feed(Parcel in) {
            contentType = in.readString();
            categoryId = in.readString();
            feedUrl = in.readString();
        }

        public static final Creator<Feed> CREATOR = new Creator<Feed>() {
            @Override
            public Feed createFromParcel(Parcel in) {
                return new Feed(in);
            }

            @Override
            public Feed[] newArray(int size) {
                return new Feed[size];
            }
        };
    }

    @SerializedName("title")
    public String title;

    @SerializedName("route")
    public String route;

    @SerializedName("type")
    public String type;

    /**
     * A boxed Boolean, so three states exist: true, false, and null for "not given", which
     * showAds() treats as true.
     */
    @SerializedName("showAds")
    public Boolean showAds;

    @SerializedName("subsections")
    public List<Section> subsections;

    @SerializedName("feeds")
    public List<Feed> feeds;

    @SerializedName("adTargets")
    public List<Advertising.AdTarget> adTargets;

    @SerializedName("video")
    public Video video;

    @SerializedName("adUnitSize")
    public AdUnitSize adUnitSize;

    @SerializedName("layoutType")
    public String layoutType;

    @SerializedName("displayCount")
    public int displayCount;

    @SerializedName("perLoadCount")
    public int perLoadCount;

    @SerializedName("targetDisplay")
    public String targetDisplay;

    @SerializedName("backgroundImageUrl")
    public String backgroundImageUrl;

    @SerializedName("titleImageUrl")
    public String titleImageUrl;

    /**
     * These four raw strings are never parcelled; they matter only until postInitialize converts
     * them into the Integer fields below.
     */
    @SerializedName("categoryForegroundColor")
    private String categoryForegroundColor;

    @SerializedName("categoryBackgroundColor")
    private String categoryBackgroundColor;

    @SerializedName("categoryHighlightColor")
    private String categoryHighlightColor;

    @SerializedName("categoryTimestampColor")
    private String categoryTimestampColor;

    @SerializedName("includeInPager")
    public boolean includeInPager;

    @SerializedName("hideTitleOnImage")
    public boolean hideTitleOnImage;

    @SerializedName("homePageIndex")
    private int homePageIndex;

    @SerializedName("hasDifferentLayoutTypes")
    public boolean hasDifferentLayoutTypes = false;

    /**
     * These colours are derived in postInitialize and are null when their source string was
     * absent.
     */
    public Integer backgroundColor;

    public Integer foregroundColor;

    public Integer highlightColor;

    public Integer timestampColor;

    /**
     * The uuid is set by postInitialize and parcelled, so a copy rebuilt from a Parcel keeps the
     * same id as its source.
     */
    public String uuid;

    /**
     * Because Gson can use this no-argument constructor, these values act as defaults for keys the
     * JSON leaves out, e.g. no "perLoadCount" yields 20.
     */
    public Section() {
        title = "default";
        type = "standard";
        targetDisplay = "newsItemList";
        layoutType = "itemVerticalList";
        perLoadCount = 20;
        subsections = new ArrayList<>();
        adTargets = new ArrayList<>();
        feeds = new ArrayList<>();
    }

    /**
     * This constructor and the next set only one field; every other field keeps its Java default,
     * so title, type and the lists start as null.
     */
    public Section(List<Advertising.AdTarget> adTargets) {
        this.adTargets = adTargets;
    }

    public Section(String title) {
        this.title = title;
    }

    /**
     * Returns only the first target, or null when the list is null or empty.
     */
    public Advertising.AdTarget getAdTarget() {
        return adTargets == null || adTargets.size() <= 0 ? null : adTargets.get(0);
    }

    public Feed getFeed() {
        return feeds == null || feeds.size() <= 0 ? null : feeds.get(0);
    }

    public int getHomePageIndex() {
        return homePageIndex;
    }

    /**
     * Only the first feed is checked: feeds [ {feedUrl: null}, {feedUrl: "x"} ] gives false.
     */
    public boolean hasFeedUrl() {
        return feeds != null && !feeds.isEmpty() && feeds.get(0).feedUrl != null;
    }

    public boolean hasSlideshowFeed() {
        // StringUtils.equals is null-safe, so a feed without a contentType simply gives false.
        return feeds != null && feeds.size() > 0 && StringUtils.equals(feeds.get(0).contentType, "image-slideshow");
    }

    /**
     * The match ignores case, so "Default" and "DEFAULT" also count as having no title.
     */
    public boolean hasTitle() {
        return !title.equalsIgnoreCase("default");
    }

    public boolean hasValidRoute() {
        return route != null && !(route.length() <= 0);
    }

    public boolean isBreakingNews() {
        return StringUtils.equals(type, "breaking");
    }

    public boolean isClosing() {
        return StringUtils.equals(type, "closings");
    }

    public boolean isHomepage() {
        return StringUtils.equals(type, "homepage");
    }

    /**
     * True for type "standard" and for any type matching none of closings, breaking, homepage or
     * weather: "video" or a null type gives true, and "weather" gives false.
     */
    public boolean isStandard() {
        return StringUtils.equals(type, "standard") || !isClosing() && !isBreakingNews() && !isHomepage() && !isWeather();
    }

    public boolean isTargetDisplayExternalBrowser() {
        return StringUtils.equals(targetDisplay, "externalBrowser");
    }

    public boolean isTargetDisplayInternalBrowser() {
        return StringUtils.equals(targetDisplay, "internalBrowser");
    }

    public boolean isWeather() {
        return StringUtils.equals(type, "weather");
    }

    /**
     * Each non-null colour string is passed through ColorUtils.getColorHexValue and then
     * Color.parseColor, which throws IllegalArgumentException on a string it cannot parse. On a
     * copy rebuilt from a Parcel the raw strings are null, so calling this there sets all four
     * colours to null. Each call also replaces the uuid.
     */
    public void postInitialize() {
        foregroundColor = categoryForegroundColor != null ? Color.parseColor(ColorUtils.getColorHexValue(categoryForegroundColor)) : null;
        backgroundColor = categoryBackgroundColor != null ? Color.parseColor(ColorUtils.getColorHexValue(categoryBackgroundColor)) : null;
        highlightColor = categoryHighlightColor != null ? Color.parseColor(ColorUtils.getColorHexValue(categoryHighlightColor)) : null;
        timestampColor = categoryTimestampColor != null ? Color.parseColor(ColorUtils.getColorHexValue(categoryTimestampColor)) : null;
        uuid = UUID.randomUUID().toString();
    }

    /**
     * A missing flag means ads are shown; only an explicit false turns them off.
     */
    public boolean showAds() {
        return showAds == null || showAds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor field for field. Any field added to one
     * side has to go in at the same position on the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(route);
        dest.writeString(type);
        // Encodes the tri-state Boolean as -1 for null, 1 for true and 0 for false.
        dest.writeInt(showAds == null ? -1 : showAds ? 1 : 0);
        // Subsections are Sections themselves, so the whole tree is written recursively.
        dest.writeTypedList(subsections);
        dest.writeTypedList(feeds);
        dest.writeTypedList(adTargets);
        dest.writeParcelable(video, flags);
        dest.writeParcelable(adUnitSize, flags);
        dest.writeString(layoutType);
        // The uuid sits between layoutType and displayCount rather than at the end; the reader has
        // to take it from the same spot.
        dest.writeString(uuid);
        dest.writeInt(displayCount);
        dest.writeInt(perLoadCount);
        dest.writeInt(includeInPager ? 1 : 0);
        dest.writeInt(hideTitleOnImage ? 1 : 0);
        dest.writeString(targetDisplay);
        dest.writeString(backgroundImageUrl);
        dest.writeString(titleImageUrl);
        // writeValue keeps null distinct from an int, so an unset colour stays null after
        // unparcelling.
        dest.writeValue(backgroundColor);
        dest.writeValue(foregroundColor);
        dest.writeValue(highlightColor);
        dest.writeValue(timestampColor);
        dest.writeInt(hasDifferentLayoutTypes ? 1 : 0);
        dest.writeInt(homePageIndex);
    }

    /**
     * Reads in the same order as writeToParcel; the three lists are created fresh before
     * readTypedList fills them.
     */
    protected Section(Parcel in) {
        title = in.readString();
        route = in.readString();
        type = in.readString();
        int tmpShowAds = in.readInt();
        // Reverses the -1/1/0 encoding; any value other than -1 or 1 reads as false.
        showAds = tmpShowAds == -1 ? null : (tmpShowAds == 1);
        subsections = new ArrayList<>();
        // Subsections are rebuilt with this class's own CREATOR, so nesting goes as deep as it was
        // written.
        in.readTypedList(subsections, CREATOR);
        feeds = new ArrayList<>();
        in.readTypedList(feeds, Feed.CREATOR);
        adTargets = new ArrayList<>();
        in.readTypedList(adTargets, Advertising.AdTarget.CREATOR);
        video = in.readParcelable(Video.class.getClassLoader());
        adUnitSize = in.readParcelable(AdUnitSize.class.getClassLoader());
        layoutType = in.readString();
        uuid = in.readString();
        displayCount = in.readInt();
        perLoadCount = in.readInt();
        includeInPager = in.readInt() == 1;
        hideTitleOnImage = in.readInt() == 1;
        targetDisplay = in.readString();
        backgroundImageUrl = in.readString();
        titleImageUrl = in.readString();
        // readValue returns Object, so each colour is cast back to Integer, and null survives the
        // round trip.
        backgroundColor = (Integer) in.readValue(Section.class.getClassLoader());
        foregroundColor = (Integer) in.readValue(Section.class.getClassLoader());
        highlightColor = (Integer) in.readValue(Section.class.getClassLoader());
        timestampColor = (Integer) in.readValue(Section.class.getClassLoader());
        hasDifferentLayoutTypes = in.readInt() == 1;
        homePageIndex = in.readInt();
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

}
