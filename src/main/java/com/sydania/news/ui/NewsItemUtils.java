/*
 * Helpers for news list items: they format bylines and timestamps, count an article's images, and
 * send a tapped item to the screen for its content type. The click handler and the guid-to-link
 * map both read the section's item list from NewsCache by the section's uuid, so they only see
 * what was cached for that section. The two time getters feed setPublishTime, which picks between
 * the updated time and the published time and formats it through DateUtils.
 */
package com.sydania.news.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.App;
import com.sydania.news.activity.FranklyVideoActivity;
import com.sydania.news.activity.ImageSlideShowActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.content.model.Article;
import com.sydania.news.content.model.ContentType;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.content.model.VideoClip;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.SlideshowView;

import app.resources.ColorIds;
import app.resources.ResString;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NewsItemUtils {

    /**
     * These colors are read from resources once, when the class is first loaded, so
     * App.getContext() must already return a context by then or class initialization fails.
     */
    public static final int colorPrimary = App.getContext().getResources().getColor(ColorIds.frn_color_primary);
    public static final int colorTamarillo = App.getContext().getResources().getColor(ColorIds.frn_tamarillo);
    public static final int colorCharcoal = App.getContext().getResources().getColor(ColorIds.frn_charcoal);
    public static final int colorGray53 = App.getContext().getResources().getColor(ColorIds.frn_gray_53);
    private static final int COLOR_NO_CONNECTION = App.getContext().getResources().getColor(ColorIds.frn_gray_43);
    private static final int COLOR_GRAY_53 = App.getContext().getResources().getColor(ColorIds.frn_gray_53);

    /**
     * Joins the parts that are not null: the prefix in lower case, then the first and last name
     * separated by spaces, then the title after a comma. Prefix "By", first "Ann", last "Lee" and
     * title "Editor" give "by Ann Lee, Editor". A byline with only a title gives just the title,
     * and one with no parts gives an empty string.
     */
    public static String getAdornByline(Article.Byline byline) {
        StringBuilder sb = new StringBuilder();
        // Records whether any earlier part was written, so a separator goes only between parts and
        // never starts the string.
        boolean prevAdded = false;
        if (byline.getPrefix() != null) {
            sb.append(byline.getPrefix().toLowerCase());
            prevAdded = true;
        }
        if (byline.getFirstName() != null) {
            if (prevAdded) {
                sb.append(" ");
            }
            sb.append(byline.getFirstName());
            prevAdded = true;
        }
        if (byline.getLastName() != null) {
            if (prevAdded) {
                sb.append(" ");
            }
            sb.append(byline.getLastName());
            prevAdded = true;
        }
        if (byline.getTitle() != null) {
            if (prevAdded) {
                sb.append(", ");
            }
            sb.append(byline.getTitle());
        }
        return sb.toString();
    }

    /**
     * Maps each cached Article's guid text to its link, in cache order because of the
     * LinkedHashMap. Items that are not articles are skipped. A repeated guid keeps its first
     * position but takes the later link. A section with nothing cached gives an empty map.
     */
    private static Map<String, String> buildGuidLinkMap(Section section) {
        Map<String, String> linkMap = new LinkedHashMap<>();

        List<RssItem> rssItems = NewsCache.getInstance().get(section.uuid);

        if (rssItems != null) {
            for (RssItem rssItem : rssItems) {
                if (rssItem instanceof Article) {
                    Article article = (Article) rssItem;
                    linkMap.put(article.getGuid().getText(), article.getLink());
                }
            }

        }
        return linkMap;
    }

    public static int getImageCount(Article article) {
        List<Article.BodyImage> wnBodyImages = article.getWnBodyImages();
        Article.Enclosure enclosure = article.getEnclosure();
        // for adorn we can get number of image from wnBodyImages,
        // for non-adorn this should be number of enclosures,  at-least logically it should be
        return wnBodyImages != null ? wnBodyImages.size() : enclosure != null ? 1 : 0;
    }

    /**
     * Returns null unless the item opts in to showing its published time and has a published date.
     */
    public static String getPublicationTime(RssItem rssItem) {
        String publicationTime = null;

        if (rssItem.showPublishedTimeOnAbstract()) {
            String publishedDate = rssItem.getPublishedDate();
            if (publishedDate != null) {
                publicationTime = DateUtils.getRelativeDateTime(publishedDate);
            }
        }

        return publicationTime;
    }

    /**
     * Null means there is no update time to show, and setPublishTime relies on that to fall back
     * to the published date.
     */
    public static String getUpdateTime(RssItem rssItem) {
        String updatedTime = null;

        if (rssItem.showUpdatedTimeOnAbstract()) {
            Date updateDate = rssItem.getUpdated();
            if (updateDate != null) {
                updatedTime = DateUtils.getRelativeDateTime(updateDate);
            }
        }

        return updatedTime;
    }

    /**
     * Dispatches on the item's content type. A plain article opens StoryActivity, a video clip
     * opens FranklyVideoActivity and a slideshow article opens ImageSlideShowActivity. Any other
     * type does nothing. Only the slideshow branch uses the cached list fetched here.
     */
    public static void handleNewsItemClick(Activity activity, Section section, RssItem rssItem) {
        ContentType type = rssItem.getType();
        List<RssItem> rssItems = NewsCache.getInstance().get(section.uuid);

        if (type == ContentType.ARTICLE && !rssItem.isSlideshow()) {
            String articleId = rssItem.getGuid().getText();
            activity.startActivity(StoryActivity.newInstance(activity,
                    section, buildGuidLinkMap(section), articleId));
            AnalyticsTracker.instance.trackOldSchemaViewStory(rssItem.getTitle());
        } else if (type == ContentType.VIDEO_CLIP) {
            VideoClip video = (VideoClip) rssItem;
            // The media URL depends on whether NetworkUtils reports broadband. If no URL comes
            // back, a toast is shown instead of opening the player.
            String videoUrl = video.getMediaUrl(NetworkUtils.isBroadband());
            if (videoUrl != null) {
                String adornTarget = null;
                String adClassification = video.getAdClassification();
                if (!TextUtils.isEmpty(adClassification)) {
                    adornTarget = AdTargetHelper.getAdornAdTarget(adClassification);
                }

                // fall back default ad target
                if (adornTarget == null) {
                    adornTarget = AdTargetHelper.getAdTarget(section);
                }

                activity.startActivity(FranklyVideoActivity.newIntent(activity,
                        new FranklyVideoView.VideoWrapper(video),
                        section,
                        "category", adornTarget, false));
            } else {
                Toast.makeText(activity, ResString.frn_toast_video_load_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (type == ContentType.ARTICLE && rssItem.isSlideshow()) {
            AnalyticsTracker.instance.trackOldSchemaSelectSlideshow(rssItem.getTitle());

            List<SlideshowView.Item> slideshowItems = new ArrayList<>();
            int idx = 0;
            List<Article.Image> wnImages = ((Article) rssItem).getWnImages();
            // The article's own image list is preferred, and then the slideshow starts at index 0.
            // Without that list, the slideshow is built from every cached Article whose media
            // group has content, using the URL of the first media content.
            if (wnImages != null && !wnImages.isEmpty()) {
                int n = wnImages.size();
                for (int i = 0; i < n; i++) {
                    Article.Image wnImage = wnImages.get(i);
                    slideshowItems.add(new SlideshowView.Item(0, wnImage.getWnUrl(), null,
                            wnImage.getWnTitle(), wnImage.getWnCaption(), wnImage.getWnCredit()));
                }
            } else if (rssItems != null) {
                int n = rssItems.size();
                for (int i = 0; i < n; i++) {
                    if (!(rssItems.get(i) instanceof Article)) {
                        continue;
                    }
                    Article item = (Article) rssItems.get(i);
                    List<RssItem.MediaGroup.MediaContent> mediaContents = item.getMediaGroup().getMediaContents();
                    if (mediaContents != null && mediaContents.size() > 0) {
                        RssItem.MediaGroup.MediaContent mediaContent = mediaContents.get(0);
                        String title = item.getTitle();
                        String caption = item.getDescription();
                        String credit = item.getCredit();
                        String wnUrl = mediaContent.getUrl();
                        slideshowItems.add(new SlideshowView.Item(0, wnUrl, null, title, caption, credit));
                    }
                    // idx ends at the tapped item's position in slideshowItems. Take a cache of
                    // [A, B, C] where B has no media. Tapping C gives the items [A, C] and idx 1.
                    // Tapping B points idx at A, which is 0. Math.max keeps idx at 0 when nothing
                    // has been added yet.
                    if (item.getGuid().equals(rssItem.getGuid())) {
                        idx = Math.max(0, slideshowItems.size() - 1);
                    }
                }
            }

            // If no image was collected, nothing opens, but the slideshow selection has already
            // been tracked above.
            if (slideshowItems.size() > 0) {
                activity.startActivity(ImageSlideShowActivity.newIntent(activity,
                        rssItem.getTitle(),
                        section.title,
                        slideshowItems,
                        idx,
                        0, rssItem.getStoryId(),
                        rssItem.getAffiliateNumber()));
            }
        }
    }

    /**
     * Prefers the update time over the published time. If the time is under a day old, it is
     * wrapped in an "ago" string. An older update time is shown in its relative form, and an older
     * published date is shown as its raw string.
     */
    public static void setPublishTime(TextView view, RssItem item) {
        String updatedTime = getUpdateTime(item);
        if (updatedTime != null) {
            if (DateUtils.isLessThanADay(item.getUpdated())) {
                view.setText(App.getContext().getString(ResString.frn_update_time_ago, updatedTime));
            } else {
                view.setText(updatedTime);
            }
        } else {
            // This branch reads the published date directly, without the
            // showPublishedTimeOnAbstract check that getPublicationTime applies.
            final String publishedDate = item.getPublishedDate();
            if (publishedDate != null) {
                if (DateUtils.isLessThanADay(publishedDate)) {
                    view.setText(App.getContext()
                            .getString(ResString.frn_ago_parameterized, DateUtils.getRelativeDateTime(publishedDate)));
                } else {
                    view.setText(publishedDate);
                }
            } else {
                // INVISIBLE keeps the view's space in the layout. The other branches set text but
                // leave the visibility as it is.
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
