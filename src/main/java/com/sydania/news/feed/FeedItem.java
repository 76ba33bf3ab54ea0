/*
 * Holds one parsed feed entry: text fields, publish and updated dates, a link, media renditions
 * and images. String setters trim or normalize their input, and the URL, date and number parsers
 * log a warning and keep the earlier value when parsing fails. Items sort newest first by updated
 * date, falling back to the publish date, with undated items last. Rendition choice walks the
 * media list from its start and relies on it being ordered by rising bitrate.
 */
package com.sydania.news.feed;

import android.util.Log;

import com.sydania.news.content.model.RssItem;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * POJO class to hold generic feed links
 *
 */
public class FeedItem implements Comparable<FeedItem> {
	private static final String TAG = FeedItem.class.getSimpleName();

	/**
	 * One formatter shared by every instance, used both to parse in setPubDate and to print in
	 * getPubDateString; it reads weekday and month names in US English and expects a numeric zone
	 * at the end.
	 */
	public static final SimpleDateFormat dateFormat
			= new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

	private Date pubDate;
	private Date updated;

	/**
	 * Text fields start empty and type starts as article; clear() restores those defaults but does
	 * not touch credit, guid or subtitle.
	 */
	private String credit = "";
	private String title = "";
	private URL link;
	private String linkTarget;
	private String description = "";
	private String category = "";
	private String guid;
	private String type = "article";
	private String mediaId;
	private String storyId;
	private String source;
	private RssItem.MediaSubtitle subtitle;

	private List<MediaContent> media = new ArrayList<>();
	private List<Image> images = new ArrayList<>();

	public void addImage(Image img) {
		this.images.add(img);
	}

	public void addMedia(MediaContent media) {
		this.media.add(media);
	}

	/**
	 * Empties the current lists instead of replacing them, so a list handed over through setMedia
	 * or setImages is emptied for its owner too.
	 */
	public void clear() {
		title = "";
		link = null;
		linkTarget = null;
		description = "";
		pubDate = null;
		updated = null;
		category = "";
		type = "article";
		mediaId = null;
		storyId = null;
		source = null;
		media.clear();
		images.clear();
	}

	/**
	 * Strings, URLs, Dates and the subtitle are shared by reference, while each media and image
	 * entry is duplicated through its own copy(); when a source list is empty the copy keeps its
	 * own fresh empty list.
	 */
	public FeedItem copy() {
		FeedItem copy = new FeedItem();
		copy.title = this.title;
		copy.credit = this.credit;
		copy.link = this.link;
		copy.linkTarget = this.linkTarget;
		copy.description = this.description;
		copy.pubDate = this.pubDate;
		copy.updated = this.updated;
		copy.type = this.type;
		copy.category = this.category;
		copy.guid = this.guid;
		copy.storyId = this.storyId;
		copy.mediaId = this.mediaId;

		copy.subtitle = this.subtitle;
		copy.source = this.source;

		if (!media.isEmpty()) {
			copy.media = new ArrayList<>();
			for (MediaContent m : media) {
				copy.media.add(m.copy());
			}
		}
		if (!images.isEmpty()) {
			copy.images = new ArrayList<>();
			for (Image i : images) {
				copy.images.add(i.copy());
			}
		}

		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so a subclass instance never equals a FeedItem; only pubDate,
		// updated, description, link and title are compared.
		if (FeedItem.class != obj.getClass()) {
			return false;
		}

		final FeedItem other = (FeedItem) obj;
		if (pubDate == null) {
			if (other.pubDate != null) {
				return false;
			}
		} else if (!pubDate.equals(other.pubDate)) {
			return false;
		}
		if (updated == null) {
			if (other.updated != null) {
				return false;
			}
		} else if (!updated.equals(other.updated)) {
			return false;
		}

		if (description == null) {
			if (other.description != null) {
				return false;
			}
		} else if (!description.equals(other.description)) {
			return false;
		}
		// URL.equals compares resolved host addresses, so it can need a name lookup.
		if (link == null) {
			if (other.link != null) {
				return false;
			}
		} else if (!link.equals(other.link)) {
			return false;
		}
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}

		return true;
	}

	public String getCategory() {
		return category;
	}

	public MediaContent getClosestBitrateMedia(int requestedBitrate) {
		int idx = getClosestBitrateMediaIndex(requestedBitrate);
		if (idx >= 0) {
			return getMedia().get(idx);
		}
		return null;
	}

	// walks the media list while bitrates rise and stay within the requested one
	public int getClosestBitrateMediaIndex(int requestedBitrate) {
		// Returns -1 for an empty list or when the first rendition already exceeds the request;
		// equal bitrates count as rising, so the later of two equal ones wins.
		MediaContent lastMedia = null;
		MediaContent selectedMedia = null;
		int selectedIdx = -1;

		for (int i = 0; i < getMedia().size(); i++) {
			MediaContent media = getMedia().get(i);
			if (lastMedia == null) {
				lastMedia = media;
			}

			// Example with bitrates 300, 800, 1500, 1200 and a request of 1000: indices 0 and 1
			// pass, 1500 breaks the loop, and index 1 is returned; 1200 is never reached even
			// though it fits.
			if ((media.getBitrate() > requestedBitrate)
					|| (lastMedia.getBitrate() > media.getBitrate())) {
				break;
			}

			selectedIdx = i;
			selectedMedia = media;
			lastMedia = media;
		}

		if (selectedMedia != null) {
			Log.d(TAG, "bitrate requested: " + requestedBitrate
					+ " provided: " + selectedMedia.getBitrate()
					+ " - " + selectedMedia.getURL());
		}

		return selectedIdx;
	}

	public String getCredit() {
		return credit;
	}

	public Date getDate() {
		// return updated date if we have it, otherwise the pub date
		if (updated != null) {
			return updated;
		} else if (pubDate != null) {
			return pubDate;
		} else {
			return null;
		}
	}

	public String getDescription() {
		return description;
	}

	public String getGuid() {
		return guid;
	}

	/**
	 * Picks the best rendition not above MediaContent's high bitrate, or null when none fits;
	 * getLoResMedia does the same with the low bitrate.
	 */
	public MediaContent getHiResMedia() {
		return getClosestBitrateMedia(MediaContent.getHighMediaBitrate());
	}

	public URL getHiResMediaURL() {
		MediaContent content = getHiResMedia();
		if (content != null) {
			return content.getURL();
		} else {
			return null;
		}
	}

	/**
	 * Sorts the stored list in place by width, widest first, on every call and returns that same
	 * list, so callers see and can change the item's own images; widths 320, 1024, 640 come back
	 * as 1024, 640, 320.
	 */
	public List<Image> getImages() {
		Collections.sort(images, new Comparator<Image>() {
			@Override
			public int compare(Image o1, Image o2) {
				int w1 = o1.getWidth();
				int w2 = o2.getWidth();

				return (w1 < w2) ? 1 : (w1 == w2) ? 0 : -1;
			}
		});

		return images;
	}

	public URL getLink() {
		return link;
	}

	public MediaContent getLoResMedia() {
		return getClosestBitrateMedia(MediaContent.getLowMediaBitrate());
	}

	public URL getLoResMediaURL() {
		MediaContent content = getLoResMedia();
		if (content != null) {
			return content.getURL();
		} else {
			return null;
		}
	}

	public List<MediaContent> getMedia() {
		return media;
	}

	public String getPubDateString() {
		if (pubDate != null) {
			return dateFormat.format(pubDate);
		} else {
			return null;
		}
	}

	public String getSource() {
		return source;
	}

	public String getStoryId() {
		return storyId;
	}

	public RssItem.MediaSubtitle getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public Date getUpdated() {
		return this.updated;
	}

	/**
	 * Combines pubDate, updated, description, link, title and credit with the multiply-by-31
	 * scheme, a null field counting as 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result
				+ ((pubDate == null) ? 0 : pubDate.hashCode());
		result = prime * result
				+ ((updated == null) ? 0 : updated.hashCode());

		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((link == null) ? 0 : link.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((credit == null) ? 0 : credit.hashCode());
		return result;
	}

	/**
	 * Type matching ignores case; an article also needs a parsed link, while video and weather
	 * need only the type.
	 */
	public boolean isArticle() {
		return type.equalsIgnoreCase("article") && (link != null);
	}

	public boolean isMedia() {
		return type.equalsIgnoreCase("video");
	}

	public boolean isWeather() {
		return type.equalsIgnoreCase("weather");
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Trims its argument, so null throws NullPointerException; setDescription, setSource and
	 * setTitle behave the same.
	 */
	public void setCredit(String credit) {
		this.credit = credit.trim();
	}

	public void setDescription(String description) {
		this.description = description.trim();
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public void setLink(URL link) {
		this.link = link;
	}

	/**
	 * Sets the link to a URL. Discards malformed URLs.
	 */
	public void setLink(String link) {
		try {
			// The check looks only for a plain space, but the replacement turns every whitespace
			// character, tabs and newlines too, into %20; a malformed result leaves the previous
			// link in place.
			if (link.contains(" ")) {
				link = link.replaceAll("\\s", "%20");
				Log.w(TAG, "spaces to %20: " + link);
			}

			this.link = new URL(link);
		} catch (MalformedURLException mux) {
			Log.w(TAG, "bad link: '" + link + "'" + mux);
		}
	}

	public void setLinkTarget(String linkTarget) {
		this.linkTarget = linkTarget;
	}

	public void setMedia(ArrayList<MediaContent> media) {
		this.media = media;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	/**
	 * A null argument throws before the try block. A trailing UT becomes UTC and a trailing Z
	 * becomes GMT; any other ending gets zeros appended until it ends in 00, at most two, so a
	 * numeric zone of +01 becomes +0100.
	 */
	public void setPubDate(String pubDate) {
		if (pubDate.endsWith(" UT")) {
			// append a C so the zone reads UTC, otherwise parsing fails
			pubDate += "C";
		} else if (pubDate.endsWith(" Z")) {
			// replace the Z zone with GMT so the date can be parsed
			pubDate = pubDate.replace(" Z", " GMT");
		} else {
			while (!pubDate.endsWith("00")) {
				pubDate += "0";
			}
		}

		try {
			// Trimming happens only here, after the suffix checks; a failed parse keeps the
			// previous pubDate.
			this.pubDate = dateFormat.parse(pubDate.trim());
		} catch (Exception x) {
			// many feed items have bad dates
			Log.w(TAG, "bad date: " + pubDate, x);
		}
	}

	public void setSource(String source) {
		this.source = source.trim();
	}

	public void setStoryId(String storyId) {
		this.storyId = storyId;
	}

	public void setSubtitle(RssItem.MediaSubtitle subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title.trim();
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdated(Date date) {
		this.updated = date;
	}

	/**
	 * Sets updated date using the given date String. The updated date will be
	 * parsed with the ISO8601 standard.
	 */
	public void setUpdated(String date) {
		try {
			// Parses from the start of the string with Gson's ISO 8601 helper; any exception is
			// logged and leaves updated unchanged.
			this.updated = ISO8601Utils.parse(date, new ParsePosition(0));
		} catch (Exception x) {
			// many feed items have bad dates
			Log.w(TAG, "bad date: " + date, x);
		}
	}

	@Override
	public int compareTo(FeedItem another) {
		// Orders newest first by calling otherDate.compareTo(myDate): when this item's date is
		// later the result is negative and it sorts ahead. Undated items sort after dated ones,
		// and two undated items compare as equal.
		Date myDate = getDate();
		Date otherDate = another.getDate();

		if (otherDate == null) {
			return (myDate == null) ? 0 : -1;
		}
		if (myDate == null) {
			return 1;
		}

		return otherDate.compareTo(myDate);
	}

	/**
	 * One image's URL and size data; numbers default to 0 and strings to empty text, and copy()
	 * duplicates the fields while sharing the URL object.
	 */
	public static class Image {
		protected URL url;
		protected String type = "";
		protected Integer length = 0;
		protected String size = "";
		protected Integer width = 0;
		protected Integer height = 0;

		public Image() {
		}

		public Image copy() {
			Image copy = new Image();
			copy.url = this.url;
			copy.type = this.type;
			copy.length = this.length;
			copy.size = this.size;
			copy.width = this.width;
			copy.height = this.height;

			return copy;
		}

		public Integer getHeight() {
			return height;
		}

		public Integer getLength() {
			return length;
		}

		public String getSize() {
			return size;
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

		public void setHeight(Integer lgt) {
			this.height = lgt;
		}

		public void setLength(Integer height) {
			this.length = height;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public void setType(String type) {
			this.type = type;
		}

		/**
		 * Same whitespace-to-%20 handling as FeedItem.setLink; a malformed URL is logged and the
		 * previous url kept.
		 */
		public void setURL(String url) {
			try {
				if (url.contains(" ")) {
					url = url.replaceAll("\\s", "%20");
					Log.w(TAG, "spaces to %20: " + url);
				}

				this.url = new URL(url);
			} catch (MalformedURLException mux) {
				Log.w(TAG, "Incorrect URL: " + url + mux);
			}
		}

		public void setUrl(URL url) {
			this.url = url;
		}

		public void setWidth(Integer width) {
			this.width = width;
		}

		/**
		 * Integer.valueOf rejects null, blank, padded or non-decimal text with
		 * NumberFormatException, which is logged and leaves the old value; setLength and setWidth
		 * work the same way.
		 */
		public void setHeight(String h) {
			try {
				height = Integer.valueOf(h);
			} catch (NumberFormatException nfe) {
				Log.w(TAG, "bad height: " + h + nfe);
			}
		}

		public void setLength(String l) {
			try {
				length = Integer.valueOf(l);
			} catch (NumberFormatException nfe) {
				Log.w(TAG, "bad length: " + l + nfe);
			}
		}

		public void setWidth(String w) {
			try {
				width = Integer.valueOf(w);
			} catch (NumberFormatException nfe) {
				Log.w(TAG, "bad width: " + w + nfe);
			}
		}
	}
}
