/*
 * Parses the stories.xml resource and small inline feeds with XmlFeedParser.parseXmlFeed, then
 * converts the resulting FeedItems through RssItem.valueOf into Article or VideoClip objects. The
 * second argument caps the number of items read: Integer.MAX_VALUE means no cap and 2 stops early.
 * Each test passes an empty third argument.
 */
package com.sydania.news.feed.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydania.news.content.model.Article;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.content.model.VideoClip;
import com.sydania.news.feed.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/** An RSS feed with media: and wn: elements read into feed items, then into stories and clips. */
@RunWith(RobolectricTestRunner.class)
public class XmlFeedParserTest {

    private static String feed() {
        InputStream in = XmlFeedParserTest.class.getResourceAsStream("/feeds/stories.xml");
        // The \A delimiter matches only the start of input, so next() returns the whole resource
        // as one string.
        return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
    }

    @Test
    public void readsArticlesAndClipsAsFeedParserHandsThemOn() throws Exception {
        List<FeedItem> items = XmlFeedParser.parseXmlFeed(feed(), Integer.MAX_VALUE, "");
        assertEquals(3, items.size());

        FeedItem story = items.get(0);
        assertEquals("Bridge reopens after repairs", story.getTitle());
        assertEquals("https://news.example/story/101/bridge-reopens", story.getLink().toString());
        assertEquals("<p>The bridge is open again.</p>", story.getDescription());
        assertEquals("101", story.getStoryId());
        assertTrue(story.isArticle());
        // the widest image first
        assertEquals("https://img.news.example/101-large.jpg", story.getImages().get(0).getURL().toString());

        FeedItem clip = items.get(1);
        assertTrue(clip.isMedia());
        assertEquals(3, clip.getMedia().size());
        // The hi-res pick is the mid file and the lo-res pick the low file, while the high file
        // appears third in the VideoClip's media group further down.
        assertEquals("https://video.news.example/202-mid.mp4", clip.getHiResMediaURL().toString());
        assertEquals("https://video.news.example/202-low.mp4", clip.getLoResMediaURL().toString());
        assertEquals("https://video.news.example/202.ttml", clip.getSubtitle().getUrlString());

        // FeedParser turns each item into a story or a clip
        Article article = (Article) RssItem.valueOf(story);
        // The guid and the story id are separate values: getStoryId gave "101" for this item,
        // while the converted Article keeps "story-101" as its guid text.
        assertEquals("story-101", article.getGuid().getText());
        assertEquals(2, article.getMediaThumbnails().size());
        assertEquals("image/jpeg", article.getEnclosure().getType());
        VideoClip videoClip = (VideoClip) RssItem.valueOf(clip);
        assertEquals("https://video.news.example/202-high.mp4", videoClip.getMediaGroup().getMediaContents().get(2).getUrl());
        assertEquals("https://video.news.example/202.ttml", videoClip.getMediaSubtitle().getUrlString());
    }

    @Test
    public void aClipWhoseMediaHasNoUrlIsStillRead() throws Exception {
        // The media: and wn: prefixes are used without namespace declarations, and the only
        // media:content element has a type and a bitrate but no url attribute.
        String xml = "<rss><channel><item><title>Clip</title><guid>clip-1</guid>"
                + "<wn:featuretype>clip</wn:featuretype><media:group>"
                + "<media:content type=\"video/mp4\" bitrate=\"400\"/></media:group></item></channel></rss>";

        VideoClip clip = (VideoClip) RssItem.valueOf(XmlFeedParser.parseXmlFeed(xml, Integer.MAX_VALUE, "").get(0));
        // Parsing and conversion both succeed; only the media URL lookup comes back null.
        assertNull(clip.getMediaUrl(true));
    }

    @Test
    public void stopsAfterTheMaximumNumberOfItems() throws Exception {
        // With a cap of 2, the third item in stories.xml is never returned.
        assertEquals(2, XmlFeedParser.parseXmlFeed(feed(), 2, "").size());
    }

    @Test
    public void readsPublishedDatesInGmtAndWithNumericZones() throws Exception {
        List<FeedItem> items = XmlFeedParser.parseXmlFeed(feed(), Integer.MAX_VALUE, "");

        Date gmt = items.get(0).getDate();
        assertNotNull(gmt);
        // The first item carries a GMT date and the second a numeric-offset date. Both are
        // compared as exact epoch milliseconds, so a mishandled offset shifts the value and fails
        // the check.
        assertEquals(1055217600000L, gmt.getTime());
        assertEquals(1055338200000L, items.get(1).getDate().getTime());
    }
}
