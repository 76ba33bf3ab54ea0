/*
 * Turns an RSS string into FeedItem objects with one XmlPullParser walking the document once.
 * parseXmlFeed scans for item start tags and hands each to readItem, which fills the FeedItem
 * through setters until the item's own end tag. readMedia and readImage build media and image
 * entries from attributes alone, and toLong turns numeric attributes into Long values. The parser
 * is the only shared state, so each helper must leave it where the next step expects it. Parse and
 * I/O errors are not caught and end the whole call.
 */
package com.sydania.news.feed.parser;

import android.util.Log;
import android.util.Xml;

import com.sydania.news.content.model.RssItem;
import com.sydania.news.feed.FeedItem;
import com.sydania.news.feed.MediaContent;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an RSS feed with Media RSS (media:) and WorldNow (wn:) elements into FeedItems. Elements
 * are matched by their prefixed names, as the feeds write them; unknown elements are skipped.
 */
final class XmlFeedParser {

    private static final String TAG = "c";

    private XmlFeedParser() {
    }

    /**
     * Parses at most max items. Items without a category element get defaultCategory.
     */
    static List<FeedItem> parseXmlFeed(String xml, int max, String defaultCategory)
            throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // names are matched with their prefixes, as written in the feed
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));

        List<FeedItem> items = new ArrayList<>();
        int event = parser.getEventType();
        // Stops at the end of the document or once max items are collected; a max of 0 or less
        // returns an empty list without reading any item.
        while (event != XmlPullParser.END_DOCUMENT && items.size() < max) {
            if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                FeedItem item = new FeedItem();
                // Set before reading, so a category or media:category element inside the item
                // overwrites it; with several, the last one read wins.
                item.setCategory(defaultCategory);
                readItem(parser, item);
                items.add(item);
            }
            // After readItem the parser sits on the item's end tag, so next() moves past it.
            event = parser.next();
        }
        return items;
    }

    /**
     * Reads the children of an item up to its end tag. Media nested in media:group is read like
     * media at the item level.
     */
    private static void readItem(XmlPullParser parser, FeedItem item)
            throws XmlPullParserException, IOException {
        // Depth of the item's start tag; its matching end tag reports the same depth, while the
        // end tags of children, including those reached by nextText, are deeper, so only the
        // item's own end returns.
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            int event = parser.getEventType();
            if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }

            // Cases match qualified names exactly, so a feed that writes another prefix, such as
            // m:content, falls to default.
            switch (parser.getName()) {
                case "title":
                    // nextText leaves the parser on the element's end tag and gives an empty
                    // string for an empty element; title and description keep their whitespace,
                    // while the other text fields here are trimmed.
                    item.setTitle(parser.nextText());
                    break;
                case "link":
                    item.setLink(parser.nextText().trim());
                    break;
                case "description":
                    item.setDescription(parser.nextText());
                    break;
                case "pubDate":
                    item.setPubDate(parser.nextText().trim());
                    break;
                case "a10:updated":
                    item.setUpdated(parser.nextText().trim());
                    break;
                case "guid":
                    item.setGuid(parser.nextText().trim());
                    break;
                case "category":
                case "media:category":
                    item.setCategory(parser.nextText().trim());
                    break;
                case "media:credit":
                case "dc:creator":
                    item.setCredit(parser.nextText());
                    break;
                case "wn:storyid":
                    item.setStoryId(parser.nextText().trim());
                    break;
                case "wn:source":
                    item.setSource(parser.nextText());
                    break;
                case "wn:featuretype":
                    // clips become video items, everything else stays an article
                    if ("clip".equalsIgnoreCase(parser.nextText().trim())) {
                        item.setType("video");
                    }
                    break;
                case "media:content":
                    // readMedia and readImage read attributes only and leave the parser on the
                    // start tag, so any children are visited by this loop and ignored unless their
                    // names match a case.
                    item.addMedia(readMedia(parser));
                    break;
                case "media:thumbnail":
                    item.addImage(readImage(parser, "thumbnail"));
                    break;
                case "enclosure":
                    // The image type is the enclosure's type attribute, or empty when that is
                    // missing; media:thumbnail always gets "thumbnail".
                    item.addImage(readImage(parser, parser.getAttributeValue(null, "type")));
                    break;
                case "media:subTitle":
                    RssItem.MediaSubtitle subtitle = new RssItem.MediaSubtitle();
                    subtitle.setUrlString(parser.getAttributeValue(null, "href"));
                    subtitle.setType(parser.getAttributeValue(null, "type"));
                    subtitle.setLanguage(parser.getAttributeValue(null, "lang"));
                    item.setSubtitle(subtitle);
                    break;
                default:
                    // media:group is entered, so the media inside it is read by the cases above
                    break;
            }
        }
    }

    private static MediaContent readMedia(XmlPullParser parser) {
        MediaContent media = new MediaContent();
        media.setURL(parser.getAttributeValue(null, "url"));
        media.setType(parser.getAttributeValue(null, "type"));
        media.setMedium(parser.getAttributeValue(null, "medium"));
        // Set only when parsed, so a missing or bad bitrate keeps MediaContent's default of 0.
        Long bitrate = toLong(parser.getAttributeValue(null, "bitrate"));
        if (bitrate != null) {
            media.setBitrate(bitrate);
        }
        media.setFileSize(toLong(parser.getAttributeValue(null, "fileSize")));
        Long width = toLong(parser.getAttributeValue(null, "width"));
        // Width and height also go through toLong, so "640.0" gives 640 and a bad value leaves the
        // field null.
        media.setWidth(width != null ? width.intValue() : null);
        Long height = toLong(parser.getAttributeValue(null, "height"));
        media.setHeight(height != null ? height.intValue() : null);
        return media;
    }

    private static FeedItem.Image readImage(XmlPullParser parser, String type) {
        FeedItem.Image image = new FeedItem.Image();
        image.setType(type != null ? type : "");
        String url = parser.getAttributeValue(null, "url");
        if (url != null) {
            image.setURL(url);
        }
        String width = parser.getAttributeValue(null, "width");
        if (width != null) {
            image.setWidth(width);
        }
        String height = parser.getAttributeValue(null, "height");
        if (height != null) {
            image.setHeight(height);
        }
        String length = parser.getAttributeValue(null, "length");
        if (length != null) {
            image.setLength(length);
        }
        return image;
    }

    private static Long toLong(String value) {
        if (value == null) {
            return null;
        }
        try {
            // bitrates are sometimes written with a fraction, e.g. "1500.0"
            return (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad number: " + value);
            return null;
        }
    }
}
