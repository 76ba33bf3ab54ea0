/*
 * Maps an RSS channel object from JSON through Gson and turns its items into RssItem objects on
 * demand. The item field keeps the raw JSON because it may arrive as an array or as one object.
 * getNewsItems parses it again on every call, choosing VideoClip when the wn:featuretype value
 * equals clip and Article otherwise, and setStories writes stories back into the same field as a
 * JSON array.
 */
package com.sydania.news.feed;

import com.sydania.news.content.model.Article;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.content.model.VideoClip;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Feed channel pojo.
 *
 */
public class Channel {
	@SerializedName("title") private String title;
	@SerializedName("link") private String link;
	@SerializedName("description") private String description;
	/**
	 * Raw item JSON, which is null, an array or a single object; getNewsItems decodes it and
	 * setStories replaces it.
	 */
	@SerializedName("item") private JsonElement item;

	public Channel() {}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public List<RssItem> getNewsItems() {
		List<RssItem> stories;

		Gson gson = new Gson();
		// Absent or empty items yield Collections.emptyList(), which rejects additions, unlike the
		// one-element ArrayList built for a single object.
		if (item == null || (item.isJsonArray() && item.getAsJsonArray().size() == 0)) {
			stories = Collections.emptyList();
		} else if (item.isJsonArray()) {
			// Only the first element picks the class for the whole array, so an array holding a
			// clip and then an article decodes both as VideoClip.
			JsonObject itemObj = item.getAsJsonArray().get(0).getAsJsonObject();
			boolean isClip = itemObj.has("wn:featuretype") && itemObj.get("wn:featuretype").getAsString().equals("clip");
			if (isClip) {
				Type listType = new TypeToken<List<VideoClip>>() {}.getType();
				stories = gson.fromJson(item, listType);
			} else {
				Type listType = new TypeToken<List<Article>>() {}.getType();
				stories = gson.fromJson(item, listType);
			}
		} else {
			stories = new ArrayList<>();
			JsonObject itemObj = item.getAsJsonObject();
			boolean isClip = itemObj.has("wn:featuretype") && itemObj.get("wn:featuretype").getAsString().equals("clip");
			if (isClip) {
				Class<VideoClip> clipClass = VideoClip.class;
				stories.add(gson.fromJson(item, clipClass));
			} else {
				Class<Article> articleClass = Article.class;
				stories.add(gson.fromJson(item, articleClass));
			}
		}

		return stories;
	}


	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * Builds a fresh array from each story's Gson tree and drops the old items; an empty list
	 * leaves an empty array, so getNewsItems then returns the empty list.
	 */
	public void setStories(List<RssItem> stories) {
		JsonArray arr = new JsonArray();

		Gson gson = new Gson();
		for (RssItem story : stories) {
			JsonElement item = gson.toJsonTree(story);
			arr.add(item);
		}

		item = arr;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
