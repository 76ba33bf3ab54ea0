/*
 * Gson maps the outer JSON object onto these wrappers, reached as getRss().getChannel(); a missing
 * rss or channel key leaves that field null.
 */
package com.sydania.news.feed;

import com.google.gson.annotations.SerializedName;

/**
 * RSS feed response pojo.
 *
 */
public class RssResponse {
	@SerializedName("rss") private Rss rss;

	public RssResponse() {}

	public Rss getRss() {
		return rss;
	}

	public void setRss(Rss rss) {
		this.rss = rss;
	}

	public static class Rss {
		@SerializedName("channel") private Channel channel;

		public Rss() {}

		public Channel getChannel() {
			return channel;
		}

		public void setChannel(Channel channel) {
			this.channel = channel;
		}
	}
}
