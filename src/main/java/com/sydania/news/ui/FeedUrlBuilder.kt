/*
 * Builds the JSON request URLs for slideshows, stories and video clips from an item id and the
 * customer credentials held in the app config. Each builder first fetches the credentials it needs
 * through a require helper, which shows a short toast and throws when the value is blank. A URL is
 * therefore returned only when those credentials are present. The slideshow URL is the only one
 * that also carries the affiliate id.
 */
package com.sydania.news.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.sydania.news.appconfig.AppConfigManager
import org.apache.commons.lang3.StringUtils

class FeedUrlBuilder {

    companion object {

        @Throws(IllegalAccessException::class)
        private fun requireAffiliateId(context: Context): String? {
            val affiliateId = AppConfigManager.getInstance().appConfig.customer?.affiliateId
            // Blank covers null, empty and whitespace-only values, so a config with no customer
            // block also ends up here.
            if (StringUtils.isBlank(affiliateId)) {
                Toast.makeText(context, "affiliate-id is missing from client config", Toast.LENGTH_SHORT).show()
                throw IllegalAccessException("affiliate-id is missing from client config")
            }
            return affiliateId
        }

        private fun requireApiKey(context: Context): String? {
            val apiKey = AppConfigManager.getInstance().appConfig.customer?.apiKey
            if (StringUtils.isBlank(apiKey)) {
                Toast.makeText(context, "api-key is missing from client config", Toast.LENGTH_SHORT).show()
                throw IllegalArgumentException("api-key is missing from client config")
            }
            return apiKey
        }

        /**
         * The api key is checked before the affiliate id, so when both are missing only the
         * api-key toast appears and the IllegalArgumentException propagates, not the declared
         * IllegalAccessException.
         */
        @Throws(IllegalAccessException::class)
        fun buildSlideshowUrl(context: Context, itemId: String): String {
            val apiKey = requireApiKey(context)
            val affiliateId = requireAffiliateId(context)

            // appendPath encodes the item id as a single path segment, so a slash inside it
            // becomes %2F rather than adding segments; the query values are encoded too.
            return Uri.parse("https://developer.newsfeed.example/feed/widgets").buildUpon()
                    .appendPath(itemId)
                    .appendQueryParameter("alt", "json")
                    .appendQueryParameter("apikey", apiKey)
                    .appendQueryParameter("context-affiliate-id", affiliateId)
                    .toString()
        }

        /**
         * No affiliate id is needed here, so only a missing api key stops the build.
         */
        fun buildStoryUrl(context: Context, itemId: String): String {
            val apiKey = requireApiKey(context)

            return Uri.parse("https://developer.newsfeed.example/feed/stories").buildUpon()
                    .appendPath(itemId)
                    .appendQueryParameter("alt", "json")
                    .appendQueryParameter("apikey", apiKey)
                    .toString()
        }

        fun buildVideoClipUrl(context: Context, itemId: String): String {
            val apiKey = requireApiKey(context)

            return Uri.parse("https://developer.newsfeed.example/feed/clips").buildUpon()
                    .appendPath(itemId)
                    .appendQueryParameter("alt", "json")
                    .appendQueryParameter("apikey", apiKey)
                    .toString()
        }
    }
}
