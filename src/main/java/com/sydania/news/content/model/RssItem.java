/*
 * Holds one feed item as Gson reads it, with keys like "@url" and "#text" naming nested values,
 * and converts it to and from the app's FeedItem. Fields that the feed may give as one object or
 * as an array are kept as raw JsonElement. Their getters parse them again on each call with a new
 * Gson and wrap a lone object in a one-element list. Their setters write them back as JSON arrays.
 * valueOf picks Article or VideoClip from the FeedItem type and then fills the shared fields,
 * while toMessage goes the other way with fewer fields. Surfaceable looks inside embedded clip
 * features to find a usable VideoClip.
 */
package com.sydania.news.content.model;

import android.util.Log;

import com.sydania.news.platform.Platform;
import com.sydania.news.feed.FeedItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply the content type and whether the published and updated times show on the
 * abstract.
 */
public abstract class RssItem {

	@SerializedName("title")
	private String title;
	@SerializedName("link")
	private String link;
	@SerializedName("description")
	private String description;
	@SerializedName("pubDate")
	private String pubDate;
	@SerializedName("a10:updated")
	private Date updated;
	@SerializedName("guid")
	private Guid guid;
	@SerializedName("media:category")
	private MediaCategory mediaCategory;
	@SerializedName("media:text")
	private MediaText mediaText;
	/**
	 * Kept raw because the feed may give one thumbnail object or an array of them;
	 * getMediaThumbnails handles both shapes.
	 */
	@SerializedName("media:thumbnail")
	private JsonElement mediaThumbnails;
	@SerializedName("wn:surfaceable")
	private JsonElement wnSurfaceable;
	@SerializedName("media:group")
	private MediaGroup mediaGroup;
	@SerializedName("dc:creator")
	private JsonElement dcCreator;
	@SerializedName("wn:displaysize")
	private Integer displaySize;
	@SerializedName("credit")
	private String credit;
	@SerializedName("wn:adClassification")
	private String adClassification;
	@SerializedName("wn:affiliateno")
	private String affiliateNumber;
	/**
	 * Parsed on demand into options by getOptions.
	 */
	@SerializedName("wn:options")
	private JsonElement optionsJson;
	@SerializedName("wn:storyid")
	private String storyId;
	@SerializedName("wn:source")
	private String source;
	@SerializedName("isSlideshow")
	private boolean slideshow;

	/**
	 * Cache for the parsed optionsJson, filled on the first successful getOptions call.
	 */
	private Options options;
	/**
	 * Thumbnail set through setThumbnail; when present, getThumbnail returns it ahead of the media
	 * thumbnails.
	 */
	private Thumbnail thumbnail;

	/**
	 * Converts RssItem to FeedItem.
	 */
	public static FeedItem toMessage(RssItem rssItem) {

		FeedItem feedItem = new FeedItem();
		feedItem.setLink(rssItem.getLink());
		feedItem.setTitle(rssItem.getTitle());
		feedItem.setPubDate(rssItem.getPublishedDate());

		Date updated = rssItem.getUpdated();
		feedItem.setUpdated(updated);

		// getThumbnail falls back to the first media thumbnail, so the FeedItem gets at most one
		// image, and none when both sources are empty.
		Thumbnail thumbnail = rssItem.getThumbnail();

		if (thumbnail != null) {
			feedItem.setImages(Collections.singletonList(Thumbnail.toImage(thumbnail)));
		}

		// Description is copied only for articles; a video clip leaves it unset on the FeedItem.
		if (rssItem instanceof Article) {
			feedItem.setDescription(((Article) rssItem).getDescription());
		}

		return feedItem;
	}

	/**
	 * Builds an Article or a VideoClip from a FeedItem; other message types throw
	 * IllegalArgumentException.
	 */

	public static RssItem valueOf(FeedItem feedItem) {

		// The type alone decides the subclass. "article" and "video" must match exactly, and
		// anything else, including null, reaches the throw below.
		String type = feedItem.getType();

		RssItem rssItem;

		if ("article".equals(type)) {
			Article article = new Article();
			rssItem = article;

			// The switch compares image types case-sensitively, so an image typed "Thumbnail"
			// falls to the default branch and can become the enclosure.
			List<Thumbnail> thumbnails = new ArrayList<>();

			Article.Enclosure enclosure = null;

			for (FeedItem.Image image : feedItem.getImages()) {

				switch (image.getType()) {
					case "thumbnail":
						Thumbnail thumbnail = new Thumbnail();
						URL url = image.getURL();
						if (url != null) {
							thumbnail.setUrl(url.toString());
						}
						thumbnails.add(thumbnail);
						break;
					default:

						// Only the first image that is not a thumbnail becomes the enclosure, and
						// later ones are ignored. As in the thumbnail branch, a missing URL is
						// left unset.
						if (enclosure == null) {
							enclosure = new Article.Enclosure();
							enclosure.setType(image.getType());
							enclosure.setLength(image.getLength());
							enclosure.setUrl(image.getURL() != null ? image.getURL().toString() : null);
						}

						break;
				}
			}

			article.setMediaThumbnails(thumbnails);
			article.setEnclosure(enclosure);
			article.setDescription(feedItem.getDescription());
		}
		else if ("video".equals(type)) {
			VideoClip videoClip = new VideoClip();
			rssItem = videoClip;
			videoClip.setMediaSubtitle(feedItem.getSubtitle());

		}
		else {
			throw new IllegalArgumentException("Unsupported message type : " + type);
		}

		// A media group is attached only when the FeedItem has media. MediaContent.valueOf copies
		// no duration, so hasLiveStream is false for items built here.
		if (feedItem.getMedia() != null) {
			MediaGroup mediaGroup = new MediaGroup();
			mediaGroup.setMediaContents(MediaGroup.MediaContent.valueOf(feedItem.getMedia()));
			mediaGroup.mediaSubtitle = feedItem.getSubtitle();
			rssItem.setMediaGroup(mediaGroup);

		}

		// A guid is always set, and it is never a permalink. When the FeedItem has no guid text
		// the title stands in, e.g. guid null and title "Storm" gives a guid whose text is
		// "Storm".
		rssItem.setGuid(Guid.of(false, feedItem.getGuid()));

		if (rssItem.getGuid().getText() == null) {
			rssItem.setGuid(Guid.of(false, feedItem.getTitle()));
		}

		// The link is stored as text and only when present, so a missing link leaves the field
		// null.
		if (feedItem.getLink() != null) {
			rssItem.setLink(feedItem.getLink().toString());
		}

		rssItem.setStoryId(feedItem.getStoryId());

		rssItem.setCredit(feedItem.getCredit());
		rssItem.setTitle(feedItem.getTitle());
		rssItem.setPublishedDate(feedItem.getPubDateString());
		rssItem.setUpdated(feedItem.getUpdated());
		// Description is set here for both subclasses, after the article branch already set the
		// same value.
		rssItem.setDescription(feedItem.getDescription());
		rssItem.setSource(feedItem.getSource());
		// This replaces the list that the article branch set with one from Thumbnail.extract,
		// which also copies widths and matches "thumbnail" in any case. For videos it is the only
		// thumbnail list set.
		rssItem.setMediaThumbnails(Thumbnail.extract(feedItem.getImages()));

		return rssItem;
	}

	public abstract ContentType getType();

	public abstract boolean showPublishedTimeOnAbstract();

	public abstract boolean showUpdatedTimeOnAbstract();

	public String getAdClassification() {
		return adClassification;
	}

	public String getAffiliateNumber() {
		return affiliateNumber;
	}

	public String getCredit() {
		return credit;
	}

	/**
	 * Accepts one creator string or an array of them. A missing value parses to null and yields an
	 * empty list, and a single string yields a one-element list. An array keeps its order, e.g.
	 * ["A","B"] gives [A, B].
	 */
	public List<String> getDcCreator() {
		Gson gson = new Gson();

		if (dcCreator == null || !dcCreator.isJsonArray()) {
			String s = gson.fromJson(dcCreator, String.class);
			return s != null ? Collections.singletonList(s) : Collections.<String>emptyList();
		}
		else {
			return Arrays.asList(gson.fromJson(dcCreator, String[].class));
		}
	}

	public String getDescription() {
		return description;
	}

	public Integer getDisplaySize() {
		return displaySize;
	}

	public Guid getGuid() {
		return guid;
	}

	public String getLink() {
		return link;
	}

	public MediaCategory getMediaCategory() {
		return mediaCategory;
	}

	public MediaGroup getMediaGroup() {
		return mediaGroup;
	}

	public MediaText getMediaText() {
		return mediaText;
	}

	/**
	 * A JSON array becomes a fixed-size list, and anything else is parsed as one Thumbnail. When
	 * the field is absent Gson returns null, so the result is a one-element list holding null,
	 * which getThumbnail treats as no thumbnail.
	 */
	public List<Thumbnail> getMediaThumbnails() {

		Gson gson = new Gson();

		return mediaThumbnails != null && mediaThumbnails.isJsonArray() ?
		       Arrays.asList(gson.fromJson(mediaThumbnails, Thumbnail[].class)) :
		       Collections.singletonList(gson.<Thumbnail>fromJson(mediaThumbnails, Thumbnail.class));
	}

	/**
	 * Parses optionsJson once and caches the result. If parsing throws, the error is logged,
	 * options stays null and the next call tries again. An absent optionsJson also gives null.
	 */
	public Options getOptions() {

		if (options == null) {
			try {
				options = new Gson().fromJson(optionsJson, Options.class);
			}
			catch (Exception e) {
				Log.e("", "");
			}
		}

		return options;
	}

	public String getPublishedDate() {
		return pubDate;
	}

	public String getSource() {
		return source;
	}

	public String getStoryId() {
		return storyId;
	}

	/**
	 * Prefers the thumbnail given to setThumbnail, then the first entry of getMediaThumbnails.
	 * Later entries are never checked, even when the first one is null.
	 */
	public Thumbnail getThumbnail() {

		Thumbnail thumb = thumbnail;

		if (thumb != null) {
			return thumb;
		}

		List<Thumbnail> mediaThumbnailsList = getMediaThumbnails();

		if (mediaThumbnailsList != null && mediaThumbnailsList.size() > 0) {
			thumb = mediaThumbnailsList.get(0);

			if (thumb != null) {
				return thumb;
			}
		}

		return null;
	}

	public String getTitle() {
		return title;
	}

	public Date getUpdated() {
		return updated;
	}

	/**
	 * Parsed again on each call, so changes to the returned object are not stored back;
	 * setWnSurfaceable is the way to replace it.
	 */
	public Surfaceable getWnSurfaceable() {
		return wnSurfaceable == null ? null : new Gson().fromJson(wnSurfaceable, Surfaceable.class);
	}

	/**
	 * An item counts as live only when some content URL contains ".m3u8" and its duration is
	 * exactly 0. A null duration does not count, so an .m3u8 URL with no duration is not live.
	 */
	public boolean hasLiveStream() {

		MediaGroup mediaGroup = getMediaGroup();

		if (mediaGroup != null) {
			for (MediaGroup.MediaContent mediaContent : mediaGroup.getMediaContents()) {
				String url = mediaContent.getUrl();
				if (url != null && url.contains(".m3u8")) {
					Integer duration = mediaContent.getDuration();
					if (duration != null && duration == 0) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Any content whose URL contains ".m3u8" or "mp4" anywhere makes this true. Duration is not
	 * checked, so live streams count as playable too.
	 */
	public boolean hasPlayableVideo() {

		MediaGroup mediaGroup = getMediaGroup();

		if (mediaGroup != null) {

			for (MediaGroup.MediaContent mediaContent : mediaGroup.getMediaContents()) {
				String url = mediaContent.getUrl();
				if (url != null && (url.contains(".m3u8") || url.contains("mp4"))) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean isSlideshow() {
		return slideshow;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	/**
	 * Stores the creators as a JSON array, so getDcCreator reads them back through its array
	 * branch. An empty list stores an empty array and reads back as an empty list.
	 */
	public void setDcCreators(List<String> dcCreator) {

		JsonArray jsonArray = new JsonArray();

		Gson gson = new Gson();

		for (String s : dcCreator) {
			jsonArray.add(gson.toJsonTree(s));
		}

		this.dcCreator = jsonArray;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisplaySize(Integer displaySize) {
		this.displaySize = displaySize;
	}

	public void setGuid(Guid guid) {
		this.guid = guid;
	}

	public void setIsSlideshow(boolean isSlideshow) {
		this.slideshow = isSlideshow;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setMediaCategory(MediaCategory mediaCategory) {
		this.mediaCategory = mediaCategory;
	}

	public void setMediaGroup(MediaGroup mediaGroup) {
		this.mediaGroup = mediaGroup;
	}

	public void setMediaText(MediaText mediaText) {
		this.mediaText = mediaText;
	}

	/**
	 * Writes the thumbnails as a JSON array so getMediaThumbnails reads them through its array
	 * branch. The thumbnail set by setThumbnail is left as it was.
	 */
	public void setMediaThumbnails(List<Thumbnail> mediaThumbnails) {
		JsonArray jsonArray = new JsonArray();

		Gson gson = new Gson();

		for (Thumbnail thumbnail : mediaThumbnails) {
			jsonArray.add(gson.toJsonTree(thumbnail));
		}

		this.mediaThumbnails = jsonArray;
	}

	public void setPublishedDate(String publishedDate) {
		this.pubDate = publishedDate;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setStoryId(String storyId) {
		this.storyId = storyId;
	}

	public void setThumbnail(Thumbnail thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	/**
	 * Stored as a JSON tree so getWnSurfaceable can parse it back like feed data. Gson turns a
	 * null argument into a JSON null, which getWnSurfaceable then parses back to null.
	 */
	public void setWnSurfaceable(Surfaceable surfaceable) {
		this.wnSurfaceable = new Gson().toJsonTree(surfaceable);
	}

	/**
	 * Maps the "wn:options" block. Each Visibility flag stays false when its key is absent,
	 * because Gson leaves missing booleans at their default.
	 */
	public static class Options {

		@SerializedName("wn:date")
		DateInfo dateInfo;

		public static class DateInfo {
			@SerializedName("wn:published")
			Visibility published;

			@SerializedName("wn:updated")
			Visibility updated;

			public static class Visibility {
				@SerializedName("wn:showonabstract")
				public boolean showOnAbstract;

				@SerializedName("wn:showonclip")
				public boolean showOnClip;

				@SerializedName("wn:showonstory")
				public boolean showOnStory;
			}

		}
	}

	/**
	 * Holds featured entries embedded in the item. Only entries of type "clip" are read, each one
	 * as a VideoClip.
	 */
	public static class Surfaceable {

		@SerializedName("wn:feature")
		private JsonElement feature;

		public boolean containsVideoClip(boolean tabletDevice) {
			return getVideoClip(tabletDevice) != null;
		}

		/**
		 * Returns the first clip for which getFallbackVideo finds something for this device and
		 * platform, or null when none does.
		 */
		public VideoClip getFallbackVideoClip(boolean tabletDevice, Platform platform) {


			for (Feature item : getFeatures()) {
				VideoClip videoClip = item.getItem();

				if (videoClip != null && videoClip.getFallbackVideo(tabletDevice, platform) != null) {
					return videoClip;
				}
			}

			return null;
		}

		/**
		 * The JSON is parsed again on every call, so every clip obtained through a Feature is a
		 * new object.
		 */
		public List<Feature> getFeatures() {
			if (feature == null) {
				return Collections.emptyList();
			}

			Gson gson = new Gson();
			// a single object or list
			return feature.isJsonObject() ?
			       Collections.singletonList(gson.<Feature>fromJson(feature, Feature.class)) :
			       Arrays.asList(gson.fromJson(feature, Feature[].class));
		}

		/**
		 * Walks the features in order and returns the first media content that any clip picks for
		 * the device. Clips that pick nothing are skipped, and null means no clip matched.
		 */
		public MediaGroup.MediaContent getMediaContent(boolean tabletDevice) {

			MediaGroup.MediaContent mediaContent = null;

			for (Feature item : getFeatures()) {

				VideoClip videoClip = item.getItem();

				if (videoClip == null) {
					continue;
				}

				mediaContent = videoClip.pickMediaContent(tabletDevice);

				if (mediaContent != null) {
					break;
				}
			}

			return mediaContent;
		}

		/**
		 * Runs the same search as getFallbackVideoClip but tests getCloudVideo instead.
		 */
		public VideoClip getVideoClip(boolean tabletDevice, Platform platform) {

			for (Feature item : getFeatures()) {
				VideoClip videoClip = item.getItem();

				if (videoClip != null && videoClip.getCloudVideo(tabletDevice, platform) != null) {
					return videoClip;
				}
			}

			return null;
		}

		/**
		 * Uses the same search as getMediaContent but returns the clip rather than its content;
		 * containsVideoClip depends on this overload.
		 */
		public VideoClip getVideoClip(boolean tabletDevice) {

			for (Feature item : getFeatures()) {
				VideoClip videoClip = item.getItem();
				if (videoClip != null && videoClip.pickMediaContent(tabletDevice) != null) {
					return videoClip;
				}
			}

			return null;
		}

		public static class Feature {

			@SerializedName("wn:type")
			private String type;

			@SerializedName("item")
			private JsonElement item;

			/**
			 * Only the "clip" type, in any letter case, is parsed; other types and a null type
			 * give null. A clip with no item JSON also gives null, because Gson parses a null
			 * element to null.
			 */
			public VideoClip getItem() {
				return "clip".equalsIgnoreCase(type)
				       ? new Gson().fromJson(item, VideoClip.class)
				       : null;
			}
		}
	}

	public static class Thumbnail {

		@SerializedName("@url")
		private String url;
		@SerializedName("@width")
		private Integer width;

		/**
		 * Keeps only images typed "thumbnail", in any case, and copies the width plus the URL when
		 * present. An image with a null URL still yields a thumbnail with no URL, and an empty
		 * input gives an empty list.
		 */
		public static List<Thumbnail> extract(List<FeedItem.Image> images) {
			List<Thumbnail> thumbnails = new ArrayList<>();

			for (FeedItem.Image image : images) {

				if ("thumbnail".equalsIgnoreCase(image.getType())) {
					Thumbnail thumbnail = new Thumbnail();
					thumbnail.setWidth(image.getWidth());
					URL url = image.getURL();
					if (url != null) {
						thumbnail.setUrl(url.toString());
					}
					thumbnails.add(thumbnail);
				}
			}

			return thumbnails;
		}

		public String getUrl() {
			return url;
		}

		public Integer getWidth() {
			return width;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setWidth(Integer width) {
			this.width = width;
		}

		/**
		 * Copies only width and URL; any other image data is not carried over.
		 */
		public static FeedItem.Image toImage(Thumbnail thumbnail) {
			FeedItem.Image image = new FeedItem.Image();
			image.setWidth(thumbnail.getWidth());
			image.setURL(thumbnail.getUrl());

			return image;
		}
	}

	public static class MediaText {
		@SerializedName("@type")
		private String type;
		@SerializedName("#text")
		private String text;

		public String getText() {
			return text;
		}

		public String getType() {
			return type;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	public static class MediaSubtitle {

		@SerializedName("@href")
		private String urlString;

		@SerializedName("@type")
		private String type;
		@SerializedName("@lang")
		private String language;

		public String getLanguage() {
			return language;
		}

		public String getType() {
			return type;
		}

		public String getUrlString() {
			return urlString;
		}

		public void setLanguage(String language) {
			this.language = language;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setUrlString(String urlString) {
			this.urlString = urlString;
		}
	}

	/**
	 * Keeps the contents and the subtitle as raw JSON because each may come as one object or as an
	 * array.
	 */
	public static class MediaGroup {

		@SerializedName("media:content")
		private JsonElement mediaContents;

		@SerializedName("media:subTitle")
		private JsonElement subtitleJson;

		/**
		 * Public and set directly by RssItem.valueOf. Once it is non-null, getMediaSubtitle
		 * returns it without reading subtitleJson.
		 */
		public MediaSubtitle mediaSubtitle;

		/**
		 * Copies the feed media fields one by one and leaves duration and player unset;
		 * MediaContent.valueOf builds the same list.
		 */
		public static List<MediaContent> valueOf(List<com.sydania.news.feed.MediaContent> media) {

			List<MediaContent> mediaContents = new ArrayList<>();

			for (com.sydania.news.feed.MediaContent item : media) {

				MediaContent mediaContent = new MediaContent();
				mediaContent.setBitrate(item.getBitrate());
				mediaContent.setFileSize(item.getFileSize());
				mediaContent.setHeight(item.getHeight());
				mediaContent.setMedium(item.getMedium());
				mediaContent.setType(item.getType());
				mediaContent.setUrl(item.getURL() != null ? item.getURL().toString() : null);
				mediaContent.setWidth(item.getWidth());

				mediaContents.add(mediaContent);
			}

			return mediaContents;
		}

		public List<MediaContent> getMediaContents() {
			Gson gson = new Gson();

			// The media contents may be one object or an array. A group without "media:content"
			// yields an empty list.
			if (mediaContents == null || mediaContents.isJsonNull()) {
				return Collections.emptyList();
			}

			// An array becomes a fixed-size list, so callers cannot add to it.
			return mediaContents.isJsonArray() ?

			       Arrays.asList(gson.fromJson(mediaContents, MediaContent[].class)) :
			       Collections.singletonList(gson.<MediaContent>fromJson(mediaContents, MediaContent.class));
		}

		/**
		 * For an array only the first subtitle is kept, and the result is cached in mediaSubtitle.
		 * A parse failure is logged and returns null, and the next call tries again.
		 */
		public MediaSubtitle getMediaSubtitle() {
			if (mediaSubtitle == null) {
				try {
					Gson gson = new Gson();

					if (subtitleJson.isJsonArray()) {
						MediaSubtitle[] mediaSubtitles = gson.fromJson(subtitleJson, MediaSubtitle[].class);
						if (mediaSubtitles != null && mediaSubtitles.length > 0) {
							mediaSubtitle = mediaSubtitles[0];
						}
					}
					else {
						MediaSubtitle mediaSubtitle = gson.fromJson(subtitleJson, MediaSubtitle.class);
						if (mediaSubtitle != null) {
							this.mediaSubtitle = mediaSubtitle;
						}
					}

				}
				catch (Exception e) {
					Log.e("VideoClip", "Error in parsing mediaSubtitle object");
				}
			}
			return mediaSubtitle;
		}

		/**
		 * Stored as a JSON array, so getMediaContents returns a list with one entry per given
		 * content.
		 */
		public void setMediaContents(List<MediaContent> mediaContents) {
			JsonArray jsonArray = new JsonArray();

			Gson gson = new Gson();

			for (MediaContent mediaContent : mediaContents) {
				jsonArray.add(gson.toJsonTree(mediaContent));
			}

			this.mediaContents = jsonArray;
		}

		public static class MediaContent {
			@SerializedName("@bitrate")
			private Long bitrate;
			@SerializedName("@duration")
			private Integer duration;
			@SerializedName("@fileSize")
			private Long fileSize;
			@SerializedName("@height")
			private Integer height;
			@SerializedName("@medium")
			private String medium;
			@SerializedName("@type")
			private String type;
			@SerializedName("@url")
			private String url;
			@SerializedName("@width")
			private Integer width;

			@SerializedName("media:player")
			private MediaPlayer mediaPlayer;

			/**
			 * Copies every feed field except duration and player, and a missing URL stays null.
			 */
			public static MediaContent valueOf(com.sydania.news.feed.MediaContent media) {
				MediaContent mediaContent = new MediaContent();
				mediaContent.setBitrate(media.getBitrate());
				mediaContent.setFileSize(media.getFileSize());
				mediaContent.setHeight(media.getHeight());
				mediaContent.setMedium(media.getMedium());
				mediaContent.setType(media.getType());

				URL url = media.getURL();
				mediaContent.setUrl(url != null ? url.toString() : null);

				mediaContent.setWidth(media.getWidth());

				return mediaContent;
			}

			public Long getBitrate() {

				// derive kbps from file size (bytes) and duration (seconds) when no bitrate is given
				if (bitrate == null && fileSize != null && duration != null && duration > 0) {
					// Example: fileSize 1,500,000 and duration 60 give 1,500,000 × 8 / 60 / 1000 =
					// 200. Both divisions truncate, and the duration > 0 test keeps a zero
					// duration out of the divisor.
					return (fileSize * 8)/ duration/1000;
				}

				// A stated bitrate wins over the derived one. With neither available the result is
				// 0, never null.
				return bitrate != null ? bitrate : 0L;
			}

			public Integer getDuration() {
				return duration;
			}

			public Long getFileSize() {
				return fileSize;
			}

			public Integer getHeight() {
				return height;
			}

			public MediaPlayer getMediaPlayer() {
				return mediaPlayer;
			}

			public String getMedium() {
				return medium;
			}

			public String getType() {
				return type;
			}

			public String getUrl() {
				return url;
			}

			public Integer getWidth() {
				return width;
			}

			public void setBitrate(Long bitrate) {
				this.bitrate = bitrate;
			}

			public void setDuration(Integer duration) {
				this.duration = duration;
			}

			public void setFileSize(Long fileSize) {
				this.fileSize = fileSize;
			}

			public void setHeight(Integer height) {
				this.height = height;
			}

			public void setMediaPlayer(MediaPlayer mediaPlayer) {
				this.mediaPlayer = mediaPlayer;
			}

			public void setMedium(String medium) {
				this.medium = medium;
			}

			public void setType(String type) {
				this.type = type;
			}

			public void setUrl(String url) {
				this.url = url;
			}

			public void setWidth(Integer width) {
				this.width = width;
			}

			/**
			 * Gives the same result as MediaGroup.valueOf by calling the single-item valueOf for
			 * each entry in order.
			 */
			public static List<MediaContent> valueOf(List<com.sydania.news.feed.MediaContent> media) {

				List<MediaContent> contentList = new ArrayList<>();

				for (com.sydania.news.feed.MediaContent item : media) {
					contentList.add(valueOf(item));
				}

				return contentList;
			}

			public static class MediaPlayer {
				@SerializedName("@url")
				private String url;

				public String getUrl() {
					return url;
				}

				public void setUrl(String url) {
					this.url = url;
				}
			}
		}
	}


	public static class MediaCategory {
		@SerializedName("#text")
		private String text;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	public static class Guid {
		@SerializedName("@isPermaLink")
		private boolean isPermaLink;
		@SerializedName("#text")
		private String text;

		/**
		 * In RSS, isPermaLink false means the guid text is not to be read as a URL.
		 */
		public static Guid of(boolean permalink, String text) {

			Guid guid = new Guid();
			guid.setIsPermaLink(permalink);
			guid.setText(text);

			return guid;
		}

		public String getText() {
			return text;
		}

		public boolean getisPermaLink() {
			return isPermaLink;
		}

		public void setIsPermaLink(boolean permaLink) {
			isPermaLink = permaLink;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
