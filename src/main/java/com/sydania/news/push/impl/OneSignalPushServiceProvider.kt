package com.sydania.news.push.impl

import android.content.Context
import com.sydania.news.push.CategoryFilterStore
import com.sydania.news.push.PushServiceProvider
import com.sydania.news.push.UnreadCountListener
import com.sydania.news.model.config.PushBehavior
import com.sydania.news.ui.PrefUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.onesignal.OSSubscriptionObserver
import com.onesignal.OSSubscriptionStateChanges
import com.onesignal.OneSignal
import org.json.JSONException
import org.json.JSONObject

/**
 * Push provider backed by OneSignal; it also observes subscription state so the user id and push
 * token are filled in only after OneSignal reports a subscription.
 */
class OneSignalPushServiceProvider : PushServiceProvider, OSSubscriptionObserver {

    private var enabled: Boolean = false
    /**
     * Assigned only in onOSSubscriptionChanged; empty until a subscription change has brought one.
     */
    private var mUserId: String = ""
    private var mPushToken: String = ""

    override fun getId(): String = "oneSignal"

    override fun supportsInbox(): Boolean = false

    override fun supportsQuietTime(): Boolean = false

    override fun supportsCategoryFilter(): Boolean = true

    override fun isEnabled(): Boolean = enabled

    override fun enablePush(enabled: Boolean) {
        setEnabled(enabled)
    }

    override fun getInboxUnreadCount(): Int = 0

    /**
     * Empty before any subscription change has set the token.
     */
    fun getDevicePushToken(): String {
        return mPushToken
    }

    override fun getPushRegistrationId(): String {
        return mUserId
    }

    /**
     * Reads the saved tag list as JSON and returns only the tags whose status is true; the
     * OneSignal tags themselves are not queried.
     */
    override fun getCategoryFilter(): Set<String> {
        val tags = HashSet<String>()
        // A list never saved is an empty one.
        val pushSegmentationListString = PrefUtils.getPref("push_segmentation_tag_list", "[]")
        val tagListTypeToken = object : TypeToken<List<PushBehavior.PushSegmentationTag>>() {}.type
        val categories = Gson().fromJson<List<PushBehavior.PushSegmentationTag>>(pushSegmentationListString, tagListTypeToken)
        for (category in categories) {
            if (category.status) {
                tags.add(category.tag)
            }
        }
        return tags
    }

    /**
     * The appId lookup happens after initWithContext and the observer registration, so a missing
     * "appId" throws with the SDK half set up and onInitialized never called.
     */
    override fun init(context: Context, param: Map<String, String?>, defaultProvider: String, listener: PushServiceProvider.InitializedListener) {
        val notificationOpenedHandler = OneSignalPushReceiver()
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true)
        OneSignal.initWithContext(context)
        OneSignal.addSubscriptionObserver(this)
        val appId = param["appId"] ?: throw IllegalStateException("")
        OneSignal.setAppId(appId)
        OneSignal.setNotificationOpenedHandler(notificationOpenedHandler)
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.WARN)
        listener.onInitialized()
    }

    /**
     * OneSignal takes the inverse flag, so enabling push passes false to disablePush.
     */
    override fun setEnabled(push: Boolean) {
        enabled = push
        OneSignal.disablePush(!enabled)
    }

    override fun addCategoryFilter(category: String) {
        // Tags are sent as the string "true", and the local preference is updated so
        // getCategoryFilter sees the same state.
        OneSignal.sendTag(category, true.toString())
        CategoryFilterStore.updateCategoryFilterStatusInSharedPreference(category, true)
    }

    override fun removeCategoryFilter(category: String) {
        OneSignal.deleteTag(category)
        CategoryFilterStore.updateCategoryFilterStatusInSharedPreference(category, false)
    }

    /**
     * Sends every category as true in one call and deletes the saved categories left out; unlike
     * add and remove the local preference is not updated, as the caller saves the new list.
     */
    override fun setCategoryFilter(categories: Set<String>) {
        OneSignal.deleteTags(getCategoryFilter() - categories)
        val tags = JSONObject()
        for (category in categories) {
            try {
                tags.put(category, true)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        OneSignal.sendTags(tags)
    }

    override fun addInboxListener(listener: UnreadCountListener) {

    }

    override fun removeInboxListener(listener: UnreadCountListener) {

    }

    /**
     * A null change, a null target state or a state without an id or token leaves the previous id
     * and token in place.
     */
    override fun onOSSubscriptionChanged(stateChanges: OSSubscriptionStateChanges?) {
        if (stateChanges != null) {
            if (stateChanges.to != null) {
                mUserId = stateChanges.to.userId ?: mUserId
                mPushToken = stateChanges.to.pushToken ?: mPushToken
            }
        }
    }

    companion object

}
