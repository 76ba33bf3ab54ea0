/*
 * Turns path-style route strings into screen launches. navigate splits a route into a scheme and a
 * data part, then picks a branch by scheme. Most branches build an Intent, which is started at the
 * end with the NEW_TASK flag. Clip and slideshow routes fetch feed data on an AsyncTask and launch
 * from onPostExecute, while story routes wait for their fetch on the calling thread.
 * buildClipRoute and buildStoryRoute produce routes that the "/clip" and "/story" branches parse,
 * and the shorter navigate overloads pass null for the section and default scheme.
 */
package com.sydania.news.routing

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.sydania.news.R
import com.sydania.news.activity.ClosingActivity
import com.sydania.news.activity.FranklyVideoActivity
import com.sydania.news.activity.ImageSlideShowActivity
import com.sydania.news.activity.LinkActivity
import com.sydania.news.activity.RadarMapActivity
import com.sydania.news.activity.StoryActivity
import com.sydania.news.activity.TrafficMapActivity
import com.sydania.news.activity.WeatherActivity
import com.sydania.news.activity.WebActivity
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.content.model.Article
import com.sydania.news.content.model.RssItem
import com.sydania.news.content.model.VideoClip
import com.sydania.news.g.FeedFetcher
import com.sydania.news.model.config.Section
import com.sydania.news.ui.NetworkUtils
import com.sydania.news.ui.FeedUrlBuilder as WorldNowUrlBuilder
import com.sydania.news.widget.FranklyVideoView
import com.sydania.news.widget.SlideshowView
import java.net.URLDecoder

object AppRouteManager {
    private val TAG = javaClass.simpleName

    /**
     * For example, a clipId of "42" gives "/clip/42", which navigate splits into scheme "/clip"
     * and data "42".
     */
    fun buildClipRoute(clipId: String): String {
        return "/clip/$clipId"
    }

    fun buildStoryRoute(itemId: String): String {
        return "/story/$itemId"
    }

    /**
     * Data is split off at the last "/", so links must arrive encoded with no raw "/" (e.g.
     * "https%3A%2F%2Fx") and are decoded only after the split.
     */
    private fun decodePart(part: String): String {
        return URLDecoder.decode(part, "UTF-8")
    }

    fun navigate(context: Context, route: String) {
        navigate(context, route, null)
    }

    fun navigate(context: Context, route: String, section: Section? = null) {
        navigate(context, route, section, null)
    }

    fun navigate(context: Context, route: String, section: Section? = null, defaultScheme: String? = null) {
        // The trailing "/" is dropped; everything before the last "/" selects the route, the rest is its data
        val trimmedRoute = route.removeSuffix("/")
        val schemeSepIndex = trimmedRoute.lastIndexOf("/")

        // An index of 0 means the only "/" is the leading one. For example, "/weather" gives
        // scheme "/weather" and data "", while "/story/123/" is trimmed to "/story/123", splits at
        // index 6 and gives scheme "/story" and data "123".
        val schemeEnd = if (schemeSepIndex > 0) schemeSepIndex else trimmedRoute.length
        val scheme: String = trimmedRoute.substring(0, schemeEnd)
        val data = if (scheme.length < trimmedRoute.length)
            trimmedRoute.substring(schemeSepIndex + 1)
        else
            ""

        var intent: Intent? = null

        when (scheme) {
            "/clip" -> {
                // Empty data skips the fetch, so a bare "/clip" does nothing.
                if (!TextUtils.isEmpty(data)) {
                    ClipTask(context, data).execute()
                }
            }
            "/slideshow" -> {
                if (!TextUtils.isEmpty(data)) {
                    val slideshowUrl = WorldNowUrlBuilder.buildSlideshowUrl(context, data)
                    SlideshowTask(context, section, slideshowUrl).execute()
                }
            }
            "/web/external" -> {
                val url = decodePart(data)
                // An absent section gives an empty title.
                intent = LinkActivity.newInstance(context, section?.title ?: "", url)
            }
            "/web/internal" -> {
                val url = decodePart(data)
                // The last argument is true only when a section exists and its showAds() returns
                // false; with no section it is false.
                intent = WebActivity.newInstance(context, section?.title ?: "", url, section?.showAds() == false)
            }
            "/story" -> {
                if (!TextUtils.isEmpty(data)) {
                    val storyUrl = WorldNowUrlBuilder.buildStoryUrl(context, data)
                    val storyItemTask = FeedFetcher.submitFetchItem(context, storyUrl)
                    while (!storyItemTask.isDone);
                    val item = storyItemTask.get()
                    if (item != null && item.link != null) {
                        intent = StoryActivity.newInstance(context, item.link)
                    }
                }
            }
            "/weather" -> {
                intent = Intent(context, WeatherActivity::class.java)
            }
            "/traffic" -> {
                intent = Intent(context, TrafficMapActivity::class.java)
            }
            "/radar" -> {
                intent = Intent(context, RadarMapActivity::class.java)
            }
            "/closings" -> {
                // The closings screen opens only when the app config defines a closing section.
                val conf = AppConfigManager.getInstance().appConfig
                if (conf.closingSection != null) {
                    intent = ClosingActivity.newIntent(context, null)
                }
            }
            else -> {
                // Any scheme not matched above, including an empty route, opens StoryActivity with
                // defaultScheme, which may be null.
                intent = StoryActivity.newInstance(context, defaultScheme)
            }
        }
        if (intent != null) {
            // NEW_TASK lets the launch work from a context that is not an Activity, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Fetches one clip off the main thread, then opens the video player or shows a toast on the
     * main thread.
     */
    private class ClipTask(private val context: Context, private val itemId: String) : AsyncTask<Void, Void, RssItem?>() {

        override fun doInBackground(vararg params: Void?): RssItem? {
            // Any failure while building the URL or fetching is logged and turned into null, which
            // onPostExecute reports as a load error.
            return try {
                val clipUrl = WorldNowUrlBuilder.buildVideoClipUrl(context, itemId)
                FeedFetcher.submitFetchItem(context, clipUrl).get()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get clip", e)
                null
            }
        }

        override fun onPostExecute(item: RssItem?) {
            // Only a VideoClip that has a media URL for the current connection type (broadband or
            // not) opens the player; anything else shows the load-failed toast.
            if (item is VideoClip && item.getMediaUrl(NetworkUtils.isBroadband()) != null) {
                val intent = FranklyVideoActivity.newIntent(context, FranklyVideoView.VideoWrapper(item), null, "category", null, false)
                intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                showLoadError()
            }
        }

        private fun showLoadError() {
            Toast.makeText(context, R.string.frn_toast_video_load_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fetches the slideshow feed in the background and opens the first article's images in the
     * slideshow screen.
     */
    private class SlideshowTask(
            private val context: Context,
            private val section: Section?,
            private val slideshowUrl: String,
    ) : AsyncTask<Void, Void, List<RssItem>>() {

        override fun doInBackground(vararg params: Void?): List<RssItem> {
            // Without a section, the id "0" is passed; each fetched item is then flagged as a
            // slideshow before it is returned.
            val newsItems = FeedFetcher.fetchFeed(section?.uuid ?: "0", slideshowUrl, 1, 0)
            newsItems?.forEach {
                it.setIsSlideshow(true)
            }
            return newsItems
        }

        override fun onPostExecute(list: List<RssItem>?) {
            // A null or empty result opens nothing and, unlike ClipTask, shows no error; otherwise
            // only the first item is used, and it must be an Article.
            if (!list.isNullOrEmpty()) {
                val article = list[0] as Article
                // Each image becomes one slideshow item carrying its URL, title, caption and
                // credit, in the article's order.
                val items = ArrayList<SlideshowView.Item>(article.wnImages.size)
                (0..article.wnImages.size - 1)
                        .map { index -> article.wnImages[index] }
                        .forEach { image ->
                            items.add(SlideshowView.Item(0, image.wnUrl, null, image.wnTitle, image.wnCaption, image.wnCredit))
                        }
                val intent = ImageSlideShowActivity.newIntent(context, "", section?.title
                        ?: "", items, 0, 2, "", article.affiliateNumber)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}
