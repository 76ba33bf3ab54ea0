/*
 * Holds one article item read from a feed whose element names become Gson keys such as
 * "wn:bylines", "@url" and "#cdata-section". Gson fills the fields directly. Repeatable elements
 * stay as raw JsonElement trees and are decoded only when a getter is called. Each list getter
 * turns either a lone value or an array into a List, and returns null when the element was absent.
 * The published and updated visibility flags come from the inherited options tree and default to
 * true.
 */
package com.sydania.news.content.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Adds category, dateline, byline, image, enclosure and media fields to the shared RssItem base,
 * and reports its type as ARTICLE.
 */
public class Article extends RssItem {

    /**
     * One inline image in the article body. Its caption arrives as a map rather than a string, so
     * it needs the unwrapping done in getCaption.
     */
    public static class BodyImage {
        @SerializedName("wn:filename") private String filename;
        @SerializedName("wn:width") private Integer width;
        @SerializedName("wn:order") private int order;
        @SerializedName("wn:caption") private Map<String, Object> caption;

        /**
         * Returns the map's "#cdata-section" entry through toString, so a non-string entry still
         * yields text; a missing map or missing entry gives null.
         */
        public String getCaption() {
            if (caption != null) {
                Object value = caption.get("#cdata-section");
                if (value != null) {
                    return value.toString();
                }
            }
            return null;
        }

        public String getWnFilename() {
            return filename;
        }

        public int getWnOrder() {
            return order;
        }

        public Integer getWnWidth() {
            return width;
        }

        public void setWnFilename(String filename) {
            this.filename = filename;
        }

        public void setWnOrder(int order) {
            this.order = order;
        }

        public void setWnWidth(Integer width) {
            this.width = width;
        }
    }

    public static class Byline {
        @SerializedName("wn:firstname") private String firstName;
        @SerializedName("wn:lastname") private String lastName;
        @SerializedName("wn:prefix") private String prefix;
        @SerializedName("wn:title") private String title;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getTitle() {
            return title;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Caption is kept as a raw JsonElement because it may arrive either as a plain string or as an
     * object that wraps the text.
     */
    public static class Image {
        @SerializedName("wn:itemtype") private String itemType;
        @SerializedName("wn:title") private String title;
        @SerializedName("wn:caption") private JsonElement caption;
        @SerializedName("wn:credit") private String credit;
        @SerializedName("wn:url") private String url;

        /**
         * For an object caption such as {"#cdata-section":"Harbour at dusk"} this returns "Harbour
         * at dusk". For a primitive caption "Harbour at dusk" it returns the same string. An
         * object without the key gives null.
         */
        public String getWnCaption() {
            if (caption == null) {
                return null;
            }
            if (caption.isJsonObject()) {
                JsonElement element = caption.getAsJsonObject().get("#cdata-section");
                String value = element != null ? element.getAsString() : null;
                return value;
            }
            return caption.getAsString();
        }

        public String getWnCredit() {
            return credit;
        }

        public String getWnItemType() {
            return itemType;
        }

        public String getWnTitle() {
            return title;
        }

        public String getWnUrl() {
            return url;
        }

        public void setWnItemType(String t) {
            itemType = t;
        }

        public void setWnTitle(String t) {
            title = t;
        }

        public void setWnUrl(String u) {
            url = u;
        }
    }

    /**
     * Gson reads the element's text content from the "#text" key.
     */
    public static class MediaDescription {
        @SerializedName("#text") private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public static class MediaTitle {
        @SerializedName("#text") private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Keys starting with "@" carry the element's attributes, so url, type and length are attribute
     * values.
     */
    public static class Enclosure {
        @SerializedName("@url") private String url;
        @SerializedName("@type") private String type;
        @SerializedName("@length") private Integer length;

        public Integer getLength() {
            return length;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setLength(Integer length) {
            this.length = length;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Kept raw because a feed item may carry one category as a string or several as an array;
     * getCategories handles both.
     */
    @SerializedName("category") private JsonElement categories;
    /**
     * This field and the next three hold a wrapper object whose inner "wn:..." key holds either
     * one entry or an array of entries.
     */
    @SerializedName("wn:datelines") private JsonElement datelines;
    @SerializedName("wn:bylines") private JsonElement bylines;
    @SerializedName("wn:bodyimages") private JsonElement bodyImages;
    @SerializedName("wn:images") private JsonElement images;
    @SerializedName("enclosure") private Enclosure enclosure;
    @SerializedName("media:description") private MediaDescription mediaDescription;
    @SerializedName("media:title") private MediaTitle mediaTitle;

    public List<String> getCategories() {
        Gson gson = new Gson();
        // Like the other list getters, a missing category field gives null.
        if (categories == null) {
            return null;
        }
        // For ["World","Politics"] this gives a two-element list; for "World" the else branch
        // gives a one-element list.
        if (categories.isJsonArray()) {
            String[] categories = gson.fromJson(this.categories, String[].class);
            // Arrays.asList returns a fixed-size view, so callers cannot add or remove entries.
            return Arrays.asList(categories);
        } else {
            String category = gson.fromJson(this.categories, String.class);
            return Collections.singletonList(category);
        }
    }

    public String getDateline() {
        if (datelines == null) {
            return null;
        }
        // Precondition: the wrapper is a JSON object holding a "wn:dateline" entry.
        // getAsJsonObject throws IllegalStateException for any other shape.
        JsonElement datelines = this.datelines.getAsJsonObject().get("wn:dateline");
        Gson gson = new Gson();
        if (datelines.isJsonArray()) {
            String[] result = gson.fromJson(datelines, String[].class);
            List<String> resultList = Arrays.asList(result);
            // Only the first of several datelines is returned. An empty array falls through to
            // null.
            if (resultList != null && resultList.size() > 0) {
                return resultList.get(0);
            }
            return null;
        }
        // A lone dateline value is converted straight to a String.
        return gson.fromJson(datelines, String.class);
    }

    public Enclosure getEnclosure() {
        return enclosure;
    }

    public MediaDescription getMediaDescription() {
        return mediaDescription;
    }

    public MediaTitle getMediaTitle() {
        return mediaTitle;
    }

    @Override
    public ContentType getType() {
        return ContentType.ARTICLE;
    }

    /**
     * Same unwrap as getWnBylines and getWnImages. The "wn:bodyimage" entry inside the wrapper
     * decides the branch: an array of two objects gives two BodyImage items, a single object gives
     * a one-item list.
     */
    public List<BodyImage> getWnBodyImages() {
        if (bodyImages == null) {
            return null;
        }
        // The wrapper object must contain "wn:bodyimage" before isJsonArray is called on the
        // result.
        JsonElement bodyImages = this.bodyImages.getAsJsonObject().get("wn:bodyimage");
        Gson gson = new Gson();
        if (bodyImages.isJsonArray()) {
            BodyImage[] result = gson.fromJson(bodyImages, BodyImage[].class);
            return Arrays.asList(result);
        } else {
            // A new Gson instance is built on each call; the list is rebuilt from the JSON tree
            // every time, so changes made to returned items are not stored back.
            return Collections.singletonList(gson.fromJson(bodyImages, BodyImage.class));
        }
    }

    public List<Byline> getWnBylines() {
        if (bylines == null) {
            return null;
        }
        // The wrapper must contain "wn:byline"; its value is either one byline object or an array
        // of them.
        JsonElement bylines = this.bylines.getAsJsonObject().get("wn:byline");
        Gson gson = new Gson();
        if (bylines.isJsonArray()) {
            Byline[] result = gson.fromJson(bylines, Byline[].class);
            return Arrays.asList(result);
        } else {
            return Collections.singletonList(gson.fromJson(bylines, Byline.class));
        }
    }

    public List<Image> getWnImages() {
        if (images == null) {
            return null;
        }
        // The wrapper must contain "wn:image"; Image objects are produced with Gson's reflective
        // mapping, including the raw caption element.
        JsonElement images = this.images.getAsJsonObject().get("wn:image");
        Gson gson = new Gson();
        if (images.isJsonArray()) {
            Image[] result = gson.fromJson(images, Image[].class);
            return Arrays.asList(result);
        } else {
            return Collections.singletonList(gson.fromJson(images, Image.class));
        }
    }

    /**
     * Always stores an array, even for one category, so a later getCategories takes the array
     * branch. Passing null fails in the for-each loop.
     */
    public void setCategories(List<String> categories) {
        JsonArray array = new JsonArray();
        Gson gson = new Gson();
        for (String category : categories) {
            // toJsonTree turns each string into a JSON primitive; a null entry becomes a JSON null
            // element.
            array.add(gson.toJsonTree(category));
        }
        this.categories = array;
    }

    public void setEnclosure(Enclosure enclosure) {
        this.enclosure = enclosure;
    }

    public void setMediaDescription(MediaDescription mediaDescription) {
        this.mediaDescription = mediaDescription;
    }

    public void setMediaTitle(MediaTitle mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    /**
     * Walks options, then dateInfo, then published. Any null step leaves the default true, so
     * items without options show the published time on the abstract.
     */
    @Override
    public boolean showPublishedTimeOnAbstract() {
        boolean showOnAbstract = true;
        if (getOptions() != null) {
            RssItem.Options.DateInfo dateInfo = getOptions().dateInfo;
            if (dateInfo != null) {
                RssItem.Options.DateInfo.Visibility visibility = dateInfo.published;
                if (visibility != null) {
                    showOnAbstract = visibility.showOnAbstract;
                }
            }
        }
        return showOnAbstract;
    }

    /**
     * Same walk as showPublishedTimeOnAbstract but reads showOnStory. For example, published
     * present with showOnStory false returns false, while a missing dateInfo returns true.
     */
    public boolean showPublishedTimeOnStory() {
        boolean showOnStory = true;
        if (getOptions() != null) {
            RssItem.Options.DateInfo dateInfo = getOptions().dateInfo;
            if (dateInfo != null) {
                RssItem.Options.DateInfo.Visibility visibility = dateInfo.published;
                if (visibility != null) {
                    showOnStory = visibility.showOnStory;
                }
            }
        }
        return showOnStory;
    }

    /**
     * Reads the updated entry instead of published. A missing entry still defaults to showing the
     * time.
     */
    @Override
    public boolean showUpdatedTimeOnAbstract() {
        boolean showOnAbstract = true;
        if (getOptions() != null) {
            RssItem.Options.DateInfo dateInfo = getOptions().dateInfo;
            if (dateInfo != null) {
                RssItem.Options.DateInfo.Visibility visibility = dateInfo.updated;
                if (visibility != null) {
                    showOnAbstract = visibility.showOnAbstract;
                }
            }
        }
        return showOnAbstract;
    }

    /**
     * Returns updated.showOnStory when the whole chain is present, and otherwise true.
     */
    public boolean showUpdatedTimeOnStory() {
        boolean showOnStory = true;
        if (getOptions() != null) {
            RssItem.Options.DateInfo dateInfo = getOptions().dateInfo;
            if (dateInfo != null) {
                RssItem.Options.DateInfo.Visibility visibility = dateInfo.updated;
                if (visibility != null) {
                    showOnStory = visibility.showOnStory;
                }
            }
        }
        return showOnStory;
    }
}
