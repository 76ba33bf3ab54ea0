/*
 * Turns app activity into Google Analytics event and screen-view hits and sends each hit to two
 * trackers, the app's own and a partner's. initialize() queues three tasks in order on one
 * single-thread scheduled executor: create the trackers and set the initialized flag, poll the
 * user session for an id to keep as the referrer, and fill a shared map of custom dimensions. The
 * track methods choose category, action, label and per-call dimensions or metrics. sendHit and
 * sendScreenView drop everything until the flag is set, then queue a runnable that merges shared
 * and per-call dimensions and sends.
 */
package com.sydania.news.analytics

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.sydania.news.R
import com.sydania.news.App
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.session.UserSession
import com.sydania.news.ui.CommonUtils
import com.sydania.news.ui.DateUtils
import com.sydania.news.user.User
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * A Kotlin object, so one instance holds the executor, trackers, referrer and shared dimensions
 * for the whole process, and its property initializers run when it is first accessed.
 */
object AnalyticsTracker {

    /** Java callers reach the tracker as AnalyticsTracker.instance. */
    @JvmField
    val instance: AnalyticsTracker = this

    @Volatile
    private var initialized = false
    /**
     * Holds the user id found by UserPoller and is only ever set to a non-empty value. While it is
     * null, the open and tap events leave dimension 6 out.
     */
    private var referrer: String? = null

    /**
     * One thread runs every queued task in submission order. That order is what lets
     * populateCustomDimensions rely on createTrackers having run, and what lets every hit runnable
     * see the filled shared map. UserPoller also uses its schedule method for delayed retries.
     */
    private var executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Read once, when the object is first accessed, and used later for the tracker ID resource and
     * the Google Analytics instance.
     */
    private var context: Context = App.getContext()
    /**
     * Assigned in createTrackers before initialized becomes true, so flush only touches it after
     * it has a value.
     */
    private lateinit var googleAnalytics: GoogleAnalytics

    /**
     * Filled once by createTrackers with one entry per TrackerType. sendHit and sendScreenView
     * send each hit to every tracker in it, so one call produces two hits.
     */
    private var trackers: HashMap<TrackerType, Tracker> = HashMap()
    /**
     * Shared dimensions keyed by dimension index and added to every event and screen view. They
     * are written by populateCustomDimensions and read by the hit runnables, all on the executor
     * thread.
     */
    private val customDimensions: HashMap<Int, String> = HashMap()

    // Dispatches any locally queued hits.
    fun flush() {
        // Before createTrackers has run there is nothing to dispatch, so the call returns without
        // doing anything.
        if (initialized) {
            if (googleAnalytics != null && googleAnalytics.isInitialized) {
                googleAnalytics.dispatchLocalHits()
            }
        }
    }

    /**
     * Only queues work and returns at once, so the trackers exist some time after this call. It
     * must run before any hit is wanted, because earlier hits are dropped.
     */
    fun initialize() {
        // Runs first because populateCustomDimensions needs the main tracker in order to read its
        // client ID.
        executor.execute {
            createTrackers()
        }

        // If no user is found, the poller reschedules itself, so its later retries land behind any
        // tasks already queued.
        executor.execute(UserPoller())

        // Queued last, so it runs after createTrackers has finished on the same thread.
        executor.execute {
            populateCustomDimensions()
        }
    }

    fun trackAdvertisementOpen(adType: String) {
        val event = AnalyticsEvent("advertisement", "open_advertisement", adType)
        sendHit(event)
    }

    fun trackAdvertisementView(adType: String) {
        val event = AnalyticsEvent("advertisement", "view_advertisement", adType)
        sendHit(event)
    }

    fun trackClosingBannerAlertsSubscribe(subscribed: Boolean) {
        val customDimensions: MutableMap<Int, String> = HashMap()
        // Index 23 carries the fixed value "android". Many event methods below add it the same
        // way.
        customDimensions[23] = "android"
        val label = if (subscribed) "yes" else "no"
        val event = AnalyticsEvent("closings_banner_alerts", "subscribe", label, customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackClosingNotificationsSubscribe(subscribed: Boolean) {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val label = if (subscribed) "yes" else "no"
        val event = AnalyticsEvent("closings_notifications", "subscribe", label, customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackFtueStepComplete(stepName: String, statusType: String) {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"

        // Only "closings" and "success" map to a step number and any other name keeps 0. For
        // example, "closings" gives the action "2_closings", while "intro" would give "0_intro".
        var stepNumber = 0

        if ("closings" == stepName) {
            stepNumber = 2

        } else if ("success" == stepName) {
            stepNumber = 3
        }

        // The combined step text becomes the action and statusType becomes the label.
        val label = String.format("%d_%s", stepNumber, stepName)
        val event = AnalyticsEvent("first_time_user_experience", label, statusType, customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackFullScreenFeedSlideshowBack() {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val event = AnalyticsEvent("slideshow", "slideshow_back", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackFullScreenFeedSlideshowNext() {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val event = AnalyticsEvent("slideshow", "slideshow_next", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackFullScreenHeroSlideshowBack() {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val event = AnalyticsEvent("hero_slideshow", "hero_slideshow_gallery_back", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackFullScreenHeroSlideshowNext() {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val event = AnalyticsEvent("hero_slideshow", "hero_slideshow_gallery_next", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackFullScreenWidgetSlideshowBack() {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val event = AnalyticsEvent("widget_slideshow", "widget_slideshow_gallery_back", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackFullScreenWidgetSlideshowNext() {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val event = AnalyticsEvent("widget_slideshow", "widget_slideshow_gallery_next", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackHeroSlideshowBack(entryMethod: String) {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[21] = entryMethod
        customDimensions[23] = "android"
        val event = AnalyticsEvent("hero_slideshow", "hero_slideshow_back", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackHeroSlideshowNext(entryMethod: String) {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[21] = entryMethod
        customDimensions[23] = "android"
        val event = AnalyticsEvent("hero_slideshow", "hero_slideshow_next", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackHeroSlideshowTap(slideshowTitle: String, sectionTitle: String, slideshowId: String, pushTitle: String?) {
        // Metric index 4 counts one tap per hit. trackSlideshowOpen and trackWidgetSlideshowTap
        // use the same index.
        val tap = 1F
        val label = slideshowTitle
        val customDimensions: MutableMap<Int, String> = HashMap()

        // Add the content referrer dimension if set.
        if (referrer != null) {
            customDimensions[6] = referrer!!
        }
        customDimensions[16] = slideshowId
        customDimensions[22] = sectionTitle
        // A missing push title is sent as "unknown", so dimension 26 is always present on this
        // event.
        customDimensions[26] = pushTitle ?: "unknown"

        val customMetrics: MutableMap<Int, Float> = HashMap()
        customMetrics[4] = tap

        val event = AnalyticsEvent("hero_slideshow", "hero_slideshow_tap", label, customDimensions = customDimensions, customMetrics = customMetrics)
        sendHit(event)
    }

    fun trackLiveFeedFullscreen() {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val event = AnalyticsEvent("live_feed", "enable_fullscreen", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackLiveFeedMute() {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val event = AnalyticsEvent("live_feed", "toggle_mute", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackLiveFeedOpen(videoScreenContext: String) {
        val customDimensions: MutableMap<Int, String> = HashMap()
        // Index 25 holds videoScreenContext, and metric 3 counts one open.
        customDimensions[25] = videoScreenContext

        val customMetrics: MutableMap<Int, Float> = HashMap()
        customMetrics[3] = 1F

        val event = AnalyticsEvent("live_feed", "open_video_player", customDimensions = customDimensions, customMetrics = customMetrics)
        sendHit(event)
    }

    fun trackLiveFeedPause() {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val event = AnalyticsEvent("live_feed", "pause_video_player", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackLiveFeedPlay() {
        val event = AnalyticsEvent("live_feed", "play_video_player")
        sendHit(event)
    }

    fun trackLiveFeedVolume() {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val event = AnalyticsEvent("live_feed", "toggle_volume", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackLocationGrantPermission(granted: Boolean, permissionScreenContext: String) {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        customDimensions[24] = permissionScreenContext

        // The label is "granted" or "rejected", and the screen context goes to index 24.
        val label = if (granted) "granted" else "rejected"
        val event = AnalyticsEvent("location", "permission", label, customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackOldSchemaSelectSlideshow(slideshowTitle: String) {
        val event = AnalyticsEvent("view_content", "select_slideshow", slideshowTitle)
        sendHit(event)
    }

    @JvmStatic fun trackOldSchemaViewStory(storyTitle: String) {
        val event = AnalyticsEvent("view_content", "view_story", storyTitle)
        sendHit(event)
    }

    fun trackOldSchemaViewVideo(sectionTitle: String, storyTitle: String?) {
        // A null storyTitle becomes the text "null" in the template, e.g. "Sports/null".
        val label = "$sectionTitle/$storyTitle"
        val event = AnalyticsEvent("view_content", "view_video", label)
        sendHit(event)
    }

    fun trackPushNotificationsOpen(onScreen: Boolean) {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        // The action, not the label, records whether the notification was opened inside the app.
        val screenName = if (onScreen) "in_app" else "outside_app"
        val event = AnalyticsEvent("push_notifications", screenName, customDimensions = customDimensions)
        sendHit(event)
    }

    @JvmStatic fun trackScreenViewArticle(slideshowId: String?, storyTitle: String) {
        val customDimensions: HashMap<Int, String> = HashMap()
        // A missing slideshow id is sent as "unknown". The app name from CommonUtils fills content
        // group 4, which only the article, slideshow and video screens pass.
        customDimensions[16] = slideshowId ?: "unknown"
        sendScreenView("story/" + storyTitle, "story", "story", "story", CommonUtils.getAppName(), customDimensions)
    }

    fun trackScreenViewCategory(sectionTitle: String) {
        // The section title appears in the screen name and is also used as content group 3.
        sendScreenView("category/" + sectionTitle, "category", "category", sectionTitle)
    }

    fun trackScreenViewCitySearch() {
        sendScreenView("city_search", "city_search", "city_search", "city_search")
    }

    fun trackScreenViewClosingPreference() {
        sendScreenView("closings_preferences", "closings", "closings", "closings_preferences")
    }

    fun trackScreenViewClosings() {
        sendScreenView("closings", "closings", "closings", "closings")
    }

    fun trackScreenViewFontSettings() {
        sendScreenView("font_settings", "font_settings", "font_settings", "font_settings")
    }

    fun trackScreenViewHome() {
        sendScreenView("home", "home", "home", "home")
    }

    fun trackScreenViewInterstitialAdvertisement() {
        sendScreenView("interstitial_advertisement", "advertisement", "advertisement", "advertisement")
    }

    fun trackScreenViewLocationSelector() {
        sendScreenView("location_selector", "location_selector", "location_selector", "location_selector")
    }

    fun trackScreenViewMainMenu() {
        sendScreenView("main_menu", "main_menu", "main_menu", "main_menu")
    }

    @JvmStatic fun trackScreenViewMessageInbox() {
        sendScreenView("message_inbox", "message_inbox", "message_inbox", "message_inbox")
    }

    fun trackScreenViewOnBoardingClosings() {
        sendScreenView("onboarding_closings", "onboarding", "onboarding", "onboarding")
    }

    fun trackScreenViewOnBoardingSuccess() {
        sendScreenView("onboarding_success", "onboarding", "onboarding", "onboarding")
    }

    fun trackScreenViewQuietTimeSettings() {
        sendScreenView("quiet_time_settings", "quiet_time_settings", "quiet_time_settings", "quiet_time_settings")
    }

    fun trackScreenViewRadar(layerUsed: String, overlayUsed: List<String>) {
        val layerBuilder = StringBuilder()
        // With an empty list, last is -1 and 0..-1 is an empty range, so dimension 15 is sent as
        // an empty string.
        val last = overlayUsed.size - 1
        // Each overlay is lowercased, its spaces become underscores, and the results are joined by
        // commas: ["Storm Tracks", "Lightning"] becomes "storm_tracks,lightning".
        for (i in 0..last) {
            var token = overlayUsed[i].lowercase(Locale.getDefault())
            token = token.replace(" ", "_")
            layerBuilder.append(token)
            if (i < last) {
                layerBuilder.append(",")
            }
        }

        val customDimensions: HashMap<Int, String> = HashMap()
        // The base layer goes to index 19 and the joined overlays go to index 15.
        customDimensions[19] = layerUsed
        customDimensions[15] = layerBuilder.toString()

        // The named argument skips group4, which stays null.
        sendScreenView("radar", "radar", "radar", "radar", customDimensions = customDimensions)
    }

    fun trackScreenViewRadarMapSettings() {
        sendScreenView("radar_map_settings", "radar", "radar", "radar_map_settings")
    }

    fun trackScreenViewSearch() {
        sendScreenView("search", "search", "search_results", "search_results")
    }

    fun trackScreenViewSettings() {
        sendScreenView("settings", "settings", "settings", "settings")
    }

    fun trackScreenViewSlideshow(slideshowId: String, slideshowTitle: String) {
        val customDimensions: HashMap<Int, String> = HashMap()
        customDimensions[16] = slideshowId
        sendScreenView("slideshow/" + slideshowTitle, "slideshow", "slideshow", "slideshow", CommonUtils.getAppName(), customDimensions)
    }

    fun trackScreenViewSplashAdvertisement() {
        sendScreenView("splash_advertisement", "advertisement", "advertisement", "advertisement")
    }

    fun trackScreenViewSponsorshipSplashAdvertisement() {
        sendScreenView("sponsored_splash_advertisement", "advertisement", "advertisement", "advertisement")
    }

    fun trackScreenViewSubcategory(sectionTitle: String, subsectionTitle: String) {
        var group3 = sectionTitle
        // Section and subsection are joined with an underscore for content group 3. For example,
        // "news" and "local" give "news_local", with the screen name "subcategory/local".
        group3 += "_$subsectionTitle"
        sendScreenView("subcategory/$subsectionTitle", "subcategory", "subcategory", group3)
    }

    fun trackScreenViewTraffic(layerUsed: String, overlayUsed: List<String>) {
        val layerBuilder = StringBuilder()
        val last = overlayUsed.size - 1
        // Same joining as in trackScreenViewRadar, including the empty result for an empty list.
        for (i in 0..last) {
            var token = overlayUsed[i].lowercase(Locale.getDefault())
            token = token.replace(" ", "_")
            layerBuilder.append(token)
            if (i < last) {
                layerBuilder.append(",")
            }
        }

        val customDimensions: HashMap<Int, String> = HashMap()
        customDimensions[19] = layerUsed
        customDimensions[15] = layerBuilder.toString()

        sendScreenView("traffic", "traffic", "traffic", "traffic", customDimensions = customDimensions)
    }

    fun trackScreenViewTrafficMapSettings() {
        sendScreenView("traffic_map_settings", "traffic", "traffic", "traffic_map_settings")
    }

    @JvmStatic fun trackScreenViewVideo(videoId: String, storyTitle: String?) {
        val customDimensions: HashMap<Int, String> = HashMap()
        customDimensions[16] = videoId
        // A null storyTitle gives the screen name "video/null".
        sendScreenView("video/$storyTitle", "clip", "clip", "video", CommonUtils.getAppName(), customDimensions)
    }

    fun trackScreenViewVideoCaptionSelector() {
        sendScreenView("video_caption_selector", "video_caption_selector", "video_caption_selector", "video_caption_selector")
    }

    fun trackScreenViewWeather() {
        val layerBuilder = StringBuilder()
        // The block names come from the app config, read at call time on the caller's thread.
        val blocks = AppConfigManager.getInstance().appConfig.weather.weatherBlocks
        val last = blocks.size - 1
        for (i in 0..last) {
            var token = blocks[i].name.lowercase(Locale.getDefault())
            // Here hyphens, not spaces, become underscores: "Hourly-Forecast" gives
            // "hourly_forecast".
            token = token.replace("-", "_")
            layerBuilder.append(token)
            if (i < last) {
                layerBuilder.append(",")
            }
        }

        val customDimensions: HashMap<Int, String> = HashMap()
        // An empty block list sends an empty string at index 18.
        customDimensions[18] = layerBuilder.toString()

        sendScreenView("weather", "weather", "weather", "weather", customDimensions = customDimensions)
    }

    fun trackScreenViewWeatherAlertDetail(alertType: String) {
        // alertType is appended to the screen name, so each alert type counts as a separate screen
        // while the content groups stay the same.
        val screenName = String.format("weather_alert_detail_%s", alertType)
        sendScreenView(screenName, "weather_alert_detail", "weather_alert_detail", "weather_alert_detail")
    }

    fun trackSearchSuccess(searchTerm: String, resultCount: Int) {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        // The term is lowercased with the default locale before it becomes the label, so searches
        // that differ only in case are grouped together. resultCount is passed as the fourth
        // argument.
        val event = AnalyticsEvent("search", "search_success", searchTerm.lowercase(Locale.getDefault()), resultCount, customDimensions)
        sendHit(event)
    }

    fun trackSevereWeatherBannerAlertSubscribe(subscribed: Boolean) {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val label = if (subscribed) "yes" else "no"
        val event = AnalyticsEvent("severe_weather_banner_alerts", "subscribe", label, customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackSevereWeatherNotificationsSubscribe(subscribed: Boolean) {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val label = if (subscribed) "yes" else "no"
        val event = AnalyticsEvent("severe_weather_notifications", "subscribe", label, customDimensions = customDimensions)
        sendHit(event)
    }

    @JvmStatic fun trackShareOpen() {
        val event = AnalyticsEvent("share", "open_shre_sheet", "story")
        sendHit(event)
    }

    fun trackSlideshowOpen(slideshowTitle: String, sectionTitle: String, slideshowId: String, pushTitle: String?) {
        val open = 1F
        val label = slideshowTitle
        val customDimensions: MutableMap<Int, String> = HashMap()

        // Add the content referrer dimension if set.
        if (referrer != null) {
            customDimensions[6] = referrer!!
        }
        customDimensions[16] = slideshowId
        customDimensions[22] = sectionTitle
        customDimensions[26] = pushTitle ?: "unknown"

        val customMetrics: MutableMap<Int, Float> = HashMap()
        customMetrics[4] = open

        val event = AnalyticsEvent("slideshow", "open_slideshow", label, customDimensions = customDimensions, customMetrics = customMetrics)
        sendHit(event)
    }

    @JvmStatic fun trackStoryOpen(storyTitle: String, sectionTitle: String, slideshowId: String?, entryMethod: String?,
                       pushTitle: String?) {
        val open = 1F
        val label = storyTitle
        val customDimensions: MutableMap<Int, String> = HashMap()

        // Add the content referrer dimension if set.
        if (referrer != null) {
            customDimensions[6] = referrer!!
        }
        // The slideshow id falls back to "unknown", and the entry method falls back to "tap" when
        // none is given.
        customDimensions[16] = slideshowId ?: "unknown"
        customDimensions[21] = entryMethod ?: "tap"
        customDimensions[22] = sectionTitle
        customDimensions[26] = pushTitle ?: "unknown"

        val customMetrics: MutableMap<Int, Float> = HashMap()
        // Story opens count under metric index 1, video opens under 2, and slideshow opens and
        // taps under 4.
        customMetrics[1] = open

        val event = AnalyticsEvent("story", "open_story_view", label, customDimensions = customDimensions, customMetrics = customMetrics)
        sendHit(event)
    }

    fun trackVideoComplete(videoTitle: String) {
        val event = AnalyticsEvent("video", "video_complete", videoTitle)
        sendHit(event)
    }

    fun trackVideoFullscreen(label: String?) {
        val event = AnalyticsEvent("video", "enable_fullscreen", label)
        sendHit(event)
    }

    fun trackVideoMute(label: String?) {
        val event = AnalyticsEvent("video", "toggle_mute", label)
        sendHit(event)
    }

    fun trackVideoOpen(sectionTitle: String?, videoTitle: String?, videoId: String, entryMethod: String,
                       videoScreenContext: String, pushTitle: String?) {
        val open = 1F
        // videoTitle may be null, in which case the event is built with a null label.
        val label = videoTitle
        val customDimensions: MutableMap<Int, String> = HashMap()

        // Add the content referrer dimension if set.
        if (referrer != null) {
            customDimensions[6] = referrer!!
        }
        customDimensions[16] = videoId
        customDimensions[21] = entryMethod
        // The section falls back to "unknown", while the video id, entry method and screen context
        // are sent as given.
        customDimensions[22] = sectionTitle ?: "unknown"
        customDimensions[25] = videoScreenContext
        customDimensions[26] = pushTitle ?: "unknown"

        val customMetrics: MutableMap<Int, Float> = HashMap()
        customMetrics[2] = open

        val event = AnalyticsEvent("video", "open_video_player", label, customDimensions = customDimensions, customMetrics = customMetrics)
        sendHit(event)
    }

    fun trackVideoPause(label: String?) {
        val event = AnalyticsEvent("video", "pause_video_player", label)
        sendHit(event)
    }

    fun trackVideoPlay(label: String?) {
        val event = AnalyticsEvent("video", "play_video_player", label)
        sendHit(event)
    }

    fun trackVideoProgress(videoTitle: String, progress: Int, playTime: Long) {
        // The view time metric is computed but not attached to the event.
        val customMetrics: MutableMap<Int, Float> = HashMap()
        customMetrics[5] = playTime * 0.1F
        // Locale.US keeps the digits ASCII and %% is a literal percent sign, so a progress of 25
        // gives "progress_25%".
        val action = String.format(Locale.US, "progress_%d%%", progress)
        val event = AnalyticsEvent("video", action, videoTitle)
        sendHit(event)
    }

    fun trackVideoVolume(label: String?) {
        val event = AnalyticsEvent("video", "toggle_volume", label)
        sendHit(event)
    }

    fun trackWebViewOpenExternal(sectionTitleOrUrl: String) {
        // The label is whatever the caller passes, either a section title or a URL.
        val event = AnalyticsEvent("webview", "open_webview_external", sectionTitleOrUrl)
        sendHit(event)
    }

    fun trackWebViewOpenInternal(label: String?) {
        val event = AnalyticsEvent("webview", "open_webview_internal", label)
        sendHit(event)
    }

    fun trackWidgetSlideshowBack() {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val event = AnalyticsEvent("widget_slideshow", "widget_slideshow_back", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackWidgetSlideshowNext() {
        val customDimensions: MutableMap<Int, String> = HashMap()
        customDimensions[23] = "android"
        val event = AnalyticsEvent("widget_slideshow", "widget_slideshow_next", customDimensions = customDimensions)
        sendHit(event)
    }

    fun trackWidgetSlideshowTap(slideshowTitle: String, sectionTitle: String, slideshowId: String, pushTitle: String?) {
        val tap = 1F
        val label = slideshowTitle
        val customDimensions: MutableMap<Int, String> = HashMap()

        // Add the content referrer dimension if set.
        if (referrer != null) {
            customDimensions[6] = referrer!!
        }
        customDimensions[16] = slideshowId
        customDimensions[22] = sectionTitle
        customDimensions[26] = pushTitle ?: "unknown"

        val customMetrics: MutableMap<Int, Float> = HashMap()
        customMetrics[4] = tap

        val event = AnalyticsEvent("widget_slideshow", "widget_slideshow_tap", label, customDimensions = customDimensions, customMetrics = customMetrics)
        sendHit(event)
    }

    /**
     * Private methods.
     */

    // Sets up the Google Analytics trackers.
    private fun createTrackers() {
        // The guard makes a repeated run leave the existing trackers and flag untouched.
        if (!initialized) {
            // Obtained here on the executor thread, not when the object is created.
            googleAnalytics = GoogleAnalytics.getInstance(context)

            // Create the app's own tracker.
            val mainTrackerId = context.getString(R.string.google_analytics_tracker_id)
            val mainTracker = googleAnalytics.newTracker(mainTrackerId)
            // Both trackers collect the advertising ID and have automatic activity tracking turned
            // off, so screen views come only from sendScreenView.
            mainTracker.enableAdvertisingIdCollection(true)
            mainTracker.enableAutoActivityTracking(false)
            trackers[TrackerType.FRANKLY] = mainTracker

            // Create the partner tracker.
            val partnerTrackerId = AppConfigManager.getInstance().appConfig.tracking.googleTrackingId
            // The partner ID is read from the app config when this task runs, not when initialize
            // is called.
            val partnerTracker = googleAnalytics.newTracker(partnerTrackerId)
            partnerTracker.enableAdvertisingIdCollection(true)
            partnerTracker.enableAutoActivityTracking(false)
            trackers[TrackerType.PARTNER] = partnerTracker
            // Set only after both trackers are in the map, so any hit that passes the initialized
            // check finds both of them.
            initialized = true
        }
    }

    // Sets the referrer.
    private fun setReferrer(referrer: String) {
        // An empty id is ignored, which leaves any earlier referrer in place.
        if (!TextUtils.isEmpty(referrer)) {
            this.referrer = referrer
        }
    }

    // Sends the analytics event.
    private fun sendHit(event: AnalyticsEvent) {
        // Checked on the caller's thread; when it is false the event is simply discarded.
        if (initialized) {
            // The builder is assembled inside the runnable, so the shared dimensions are read at
            // run time on the executor thread. Because initialized only becomes true after
            // initialize has queued populateCustomDimensions, every runnable queued here lands
            // behind that task and sees the filled map.
            val runnable = Runnable {
                val eventBuilder = HitBuilders.EventBuilder()
                    .setCategory(event.category)
                    .setAction(event.action)
                    .setLabel(event.label)
                // The value is only set when the event has one, and it is converted to the Long
                // the builder takes.
                event.value?.let { eventBuilder.setValue(it.toLong()) }

                // Add custom dimensions.
                for ((key, value) in customDimensions) {
                    // Shared dimensions go in first. The per-event entries below are applied after
                    // them, so an event value at the same index replaces the shared one.
                    eventBuilder.setCustomDimension(key, value)
                }

                // Add any event custom dimensions.
                if (event.customDimensions != null) {
                    for ((key, value) in event.customDimensions!!) {
                        eventBuilder.setCustomDimension(key, value)
                    }
                }

                // Add any event custom metricks.
                if (event.customMetrics != null) {
                    for ((key, value) in event.customMetrics!!) {
                        eventBuilder.setCustomMetric(key, value)
                    }
                }

                // Push the event to the specified trackers.
                for (tracker in this.trackers.values) {
                    // Each tracker sends the same event, so every call results in one hit per
                    // tracker.
                    tracker.send(eventBuilder.build())
                }
            }
            executor.execute(runnable)
        }
    }

    // Sends the analytics screen view event.
    private fun sendScreenView(screenName: String, group1: String, group2: String, group3: String,
                               group4: String? = null, customDimensions: HashMap<Int, String>? = null) {
        // Same rule as sendHit: nothing is queued or kept before the trackers exist.
        if (initialized) {
            val runnable = Runnable {
                // Apply the default custom dimensions.
                val builder = HitBuilders.ScreenViewBuilder()
                for ((key, value) in this@AnalyticsTracker.customDimensions) {
                    builder.setCustomDimension(key, value)
                }
                // Index 17 is added to screen views only, not to events. A per-call entry applied
                // below at the same index would replace it.
                builder.setCustomDimension(17, CommonUtils.getFrameworkVersion())

                // Apply any additional custom dimensions.
                if (customDimensions != null) {
                    for ((key, value) in customDimensions) {
                        builder.setCustomDimension(key, value)
                    }
                }

                // Set the tracker info and send the event.
                for (tracker in this.trackers.values) {
                    val screenViewEvent = builder.build()
                    // The content groups and screen name are set on the tracker itself rather than
                    // on the hit, and values given to tracker.set stay on that tracker for the
                    // hits it sends later.
                    tracker.set("&cg1", group1)
                    tracker.set("&cg2", group2)
                    tracker.set("&cg3", group3)
                    if (group4 != null) {
                        tracker.set("&cg4", group4)
                    }
                    // The screen name must be set before send so that this hit carries it.
                    tracker.setScreenName(screenName)
                    tracker.send(screenViewEvent)
                }
            }
            executor.execute(runnable)
        }
    }

    // Populates the custom dimensions map.
    private fun populateCustomDimensions() {
        // Set custom dimensions relating to the customer.
        val partnerGroupOwner = context.resources.getString(R.string.frn_partner_group_owner)
        // Index 1 comes from a string resource; the customer fields below come from the app
        // config.
        customDimensions[1] = partnerGroupOwner

        // Add customer info from the app config.
        val appConfig = AppConfigManager.getInstance().appConfig
        val customer = appConfig.customer
        // Each customer field is added only when it is non-null, so a missing field leaves its
        // index out of every hit instead of sending an empty value.
        if (customer.id != null) {
            customDimensions[12] = customer.id!!
        }
        if (customer.affiliateId != null) {
            customDimensions[11] = customer.affiliateId!!
        }
        if (customer.type != null) {
            customDimensions[13] = customer.type!!
        }
        if (customer.group != null) {
            customDimensions[27] = customer.group!!
        }
        if (customer.region != null) {
            customDimensions[28] = customer.region!!
        }
        if (customer.segment != null) {
            customDimensions[29] = customer.segment!!
        }

        // Add the client ID.
        val clientId = trackers[TrackerType.FRANKLY]?.get("&cid")
        if (clientId != null) {
            customDimensions[4] = clientId
        }

        // Add the device time and timezone offset.
        customDimensions[7] = DateUtils.getDeviceTime()
        val deviceTime = System.currentTimeMillis() / 1000
        // Milliseconds are divided by 1000 in Long arithmetic, so the fraction is dropped: 1500 ms
        // gives 1.
        customDimensions[8] = deviceTime.toString()
        customDimensions[9] = DateUtils.getDeviceTimezoneOffset()

        // Add the framework version.
        val frameworkVersion = CommonUtils.getFrameworkVersion()
        // Index 20 carries the framework version on every hit; screen views also get it at index
        // 17 in sendScreenView.
        customDimensions[20] = frameworkVersion
    }

    /**
     * Enumerations.
     */

    // Defines the supported tracker types.
    private enum class TrackerType {
        FRANKLY, // The app's own tracker.
        PARTNER // Partner tracker.
    }

    /**
     * Classes.
     */

    // A runnable which attempts to read the user until a session exists.
    private class UserPoller : Runnable {
        /**
         * runCount lives in the companion, so it is shared by all UserPoller instances. initialize
         * creates one instance, and that instance reschedules itself.
         */
        companion object {
            private var runCount = 0
        }
        private val tag = UserPoller::class.java.simpleName
        /**
         * The number of tries allowed at the short delay before one long delay is used.
         */
        private val maxShortRetries = 3
        /**
         * 5000 ms between short retries and 180000 ms, three minutes, once the limit is passed.
         */
        private val shortDelayMs: Long = 5000
        private val longDelayMs: Long = 180000

        override fun run() {
            // Attempt to retrieve the user. If we succeed then we will get a non-null user.
            var user: User? = null
            val userSession: UserSession = UserSession.getInstance()
            // Counted before the read, so the fourth miss in a row is the first to exceed
            // maxShortRetries.
            runCount++
            try {
                user = userSession.getUser()
            } catch (e: IOException) {
                Log.e(tag, "Failed to get user", e)
            }

            if (user != null) {
                // Success ends the polling because nothing is rescheduled. An empty id also stops
                // the polling but leaves referrer null.
                setReferrer(user.id)
            } else {
                // If we attempt to read the user more than 3 times, increase the delay time;
                // otherwise, use the short delay time.
                var delay = shortDelayMs
                // Trace with no user: runs 1 to 3 each wait 5 s. Run 4 makes runCount 4, resets it
                // to 0 and waits 180 s. The next run counts 1 again, so three short waits and one
                // long wait repeat until a user appears.
                if (runCount > maxShortRetries) {
                    runCount = 0
                    delay = longDelayMs
                }
                // Rescheduled on the shared executor, so hit tasks queued in the meantime run
                // between retries.
                executor.schedule(this, delay, TimeUnit.MILLISECONDS)
            }
        }
    }
}
