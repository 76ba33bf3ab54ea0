/*
 * Adapts the Airship SDK to the app's PushServiceProvider interface. init starts Airship
 * asynchronously with keys from params, or with placeholder keys otherwise. Its ready callback
 * stores the instance, installs the notification factory, applies the saved enabled flag, hooks
 * inbox updates to the unread-count listeners and registers the deep-link action. Category filters
 * are kept as Airship tags and mirrored into CategoryFilterStore by add and remove. Deep links
 * open the launcher with a path rebuilt the same way the OneSignal receiver does it.
 */
package com.sydania.news.push.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sydania.news.App;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.push.CategoryFilterStore;
import com.sydania.news.push.PushServiceProvider;
import com.sydania.news.push.UnreadCountListener;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.ui.CommonUtils;
import com.urbanairship.actions.ActionResult;
import com.urbanairship.UAirship;
import com.urbanairship.util.UriUtils;

import app.resources.DrawableIds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UrbanAirshipProvider implements PushServiceProvider {
    /**
     * Notified in insertion order by InboxUpdateListener; a listener added twice is called twice,
     * and removeInboxListener drops one occurrence.
     */
    private List<UnreadCountListener> inboxListeners = new ArrayList<>();
    private UAirship airship = null;
    /**
     * Last value passed to setEnabled; it is applied to Airship in the ready callback, since
     * before takeOff finishes there is no instance to set it on.
     */
    private boolean enabled = false;

    /**
     * Lollipop and newer get the dedicated notification icon, older versions the launcher icon.
     */
    private int getNotificationIcon() {
        return CommonUtils.hasLollipopApi() ?
                DrawableIds.ic_notification :
                DrawableIds.client_ic_launcher;
    }

    private void registerDeepLinkAction() {
        DeepLinkAction action = new DeepLinkAction();
        com.urbanairship.actions.ActionRegistry actionRegistry = UAirship.shared().getActionRegistry();

        // Registered under both names, so a push naming either deep_link_action or ^d runs
        // DeepLinkAction as its default.
        actionRegistry.getEntry("deep_link_action").setDefaultAction(action);
        actionRegistry.getEntry("^d").setDefaultAction(action);
    }

    /**
     * Reads story_url from the message extras, falling back to the listing field when it is empty,
     * and returns it only if java.net.URL accepts it; a value without a protocol, or a null
     * message, gives null.
     */
    public static String getStoryUrl(com.urbanairship.richpush.RichPushMessage message) {
        if (message == null) {
            return null;
        }

        Bundle bundle = message.getExtras();
        String txtUrl = bundle.getString("story_url");

        if (TextUtils.isEmpty(txtUrl)) {
            txtUrl = bundle.getString("com.urbanairship.listing.field2");
        }

        try {
            new URL(txtUrl);
            return txtUrl;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static String uriFromIntent(Intent intent) {
        // Returns null before Airship is ready or for any intent other than the view-rich-push
        // action.
        if (UAirship.isFlying() == false) {
            return null;
        }


        if ("com.urbanairship.VIEW_RICH_PUSH_MESSAGE".equals(intent.getAction())) {
            // The rich message id is the scheme-specific part of the intent data and is used to
            // look the message up in the inbox.
            String messageId = intent.getData().getSchemeSpecificPart();
            com.urbanairship.richpush.RichPushMessage message =
                    UAirship.shared().getInbox().getMessage(messageId);

            return getStoryUrl(message);
        } else {
            return null;
        }
    }

    @Override
    public void addCategoryFilter(String category) {
        if (UAirship.isFlying() == false) {
            return;
        }

        // Tags are read, changed and written back as a whole set; adding an existing tag leaves
        // the set unchanged but still rewrites it and records the category as enabled.
        Set<String> categoryFilter = getCategoryFilter();
        categoryFilter.add(category);
        UAirship.shared().getPushManager().setTags(categoryFilter);

        CategoryFilterStore
                .updateCategoryFilterStatusInSharedPreference(category, true);
    }

    public void addInboxListener(UnreadCountListener listener) {
        inboxListeners.add(listener);
    }

    @Override
    public void enablePush(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public Set<String> getCategoryFilter() {
        return UAirship.shared().getPushManager().getTags();
    }

    public String getDevicePushToken() {
        String token = "";
        if (UAirship.isFlying()) {
            token = UAirship.shared().getPushManager().getRegistrationToken();
        }
        return token;
    }

    @Override
    public int getInboxUnreadCount() {
        return UAirship.shared().getInbox().getUnreadCount();
    }

    @Override
    public String getId() {
        return "urbanAirship";
    }

    @Override
    public String getPushRegistrationId() {
        String registrationId = "";
        if (UAirship.isFlying()) {
            registrationId = UAirship.shared().getPushManager().getChannelId();
        }
        return registrationId;
    }

    /**
     * params supplies appKey, appSecret and gcmSender; initializedListener may be null and is
     * called only after Airship is ready.
     */
    public void init(Context context, Map<String, String> params, String providerId, InitializedListener initializedListener) {
        Application application = (Application) context.getApplicationContext();

        com.urbanairship.AirshipConfigOptions airshipConfig;

        // Provider params are used only when this provider id is "urbanAirship", in any case, as
        // PushManager picks it; otherwise a placeholder config is built.
        if (params != null && org.apache.commons.lang3.StringUtils.equalsIgnoreCase(providerId, "urbanAirship")) {
            com.urbanairship.AirshipConfigOptions.Builder builder = new com.urbanairship.AirshipConfigOptions.Builder();
            builder.setProductionAppKey(params.get("appKey"));
            builder.setProductionAppSecret(params.get("appSecret"));
            builder.setGcmSender(params.get("gcmSender"));
            // Keys are set as production keys and production mode is forced, so no development
            // keys are used.
            builder.setInProduction(true);
            airshipConfig = builder.build();
        } else {
            com.urbanairship.AirshipConfigOptions.Builder builder = new com.urbanairship.AirshipConfigOptions.Builder();
            builder.setProductionAppKey("1234");
            builder.setProductionAppSecret("1234");
            builder.setInProduction(true);
            airshipConfig = builder.build();
        }

        // Lands any earlier instance first, so takeOff starts from this config.
        UAirship.land();
        // takeOff returns before Airship is ready; everything that needs the instance happens in
        // this callback, which also sets the airship field the other methods check.
        UAirship.takeOff(application, airshipConfig, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                UrbanAirshipProvider.this.airship = airship;

                com.urbanairship.push.notifications.NotificationFactory builder = new com.urbanairship.push.notifications.DefaultNotificationFactory(application);
                builder.setSmallIconId(getNotificationIcon());
                if (CommonUtils.hasLollipopApi()) {
                    builder.setColor(ColorUtils.getPrimaryColor());
                } else {
                    //  setting LED light color on older pre-lollipop API device
                    builder.setColor(0);
                }

                airship.getPushManager().setNotificationFactory(builder);
                // Applies the enabled flag recorded by any setEnabled call made before takeOff
                // finished.
                airship.getPushManager().setUserNotificationsEnabled(enabled);
                airship.getInbox().addListener(new InboxUpdateListener());
                registerDeepLinkAction();

                if (initializedListener != null) {
                    initializedListener.onInitialized();
                }
            }
        });
    }

    @Override
    public boolean isEnabled() {
        // False until the ready callback has stored the instance, whatever setEnabled was given.
        return airship != null && airship.getPushManager().getUserNotificationsEnabled();
    }

    @Override
    public void removeCategoryFilter(String category) {
        // Does nothing before Airship is ready; otherwise writes the reduced tag set and records
        // the category as disabled, even if it was not a tag.
        if (UAirship.isFlying()) {
            Set<String> categoryFilter = getCategoryFilter();
            categoryFilter.remove(category);
            UAirship.shared().getPushManager().setTags(categoryFilter);

            CategoryFilterStore
                    .updateCategoryFilterStatusInSharedPreference(category,
                            false);
        }
    }

    public void removeInboxListener(UnreadCountListener listener) {
        inboxListeners.remove(listener);
    }

    @Override
    public void setCategoryFilter(Set<String> tags) {
        // Replaces the whole tag set but, unlike add and remove, does not update
        // CategoryFilterStore.
        if (UAirship.isFlying()) {
            UAirship.shared().getPushManager().setTags(tags);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (airship != null) {
            airship.getPushManager().setUserNotificationsEnabled(enabled);
        }
    }

    @Override
    public boolean supportsCategoryFilter() {
        // Category filters are available only once Airship is flying, so the answer can change
        // after init.
        return UAirship.isFlying();
    }

    @Override
    public boolean supportsInbox() {
        return true;
    }

    @Override
    public boolean supportsQuietTime() {
        return true;
    }

    /**
     * Reads the unread count once per update and passes the same value to each listener; listeners
     * must not add or remove listeners from inside the callback, as the loop walks the live list.
     */
    private class InboxUpdateListener implements com.urbanairship.richpush.RichPushInbox.Listener {
        @Override
        public void onInboxUpdated() {
            int inboxUnreadCount = getInboxUnreadCount();

            for (UnreadCountListener listener: inboxListeners) {
                listener.onUpdateUnreadCount(inboxUnreadCount);
            }
        }
    }

    private class DeepLinkAction extends com.urbanairship.actions.Action {
        @Override
        public boolean acceptsArguments(com.urbanairship.actions.ActionArguments arguments) {
            int sl = arguments.getSituation();
            // Only these five situation codes are accepted, and only when the argument's string
            // parses to a Uri; every other situation is refused.
            if (sl == 0 || sl == 6 || sl == 2 || sl == 3 || sl == 4) {
                return UriUtils.parse(arguments.getValue().getString()) != null;
            }
            else {
                return false;
            }
        }
        @Override
        public ActionResult perform(com.urbanairship.actions.ActionArguments arguments) {
            // An unparsable value skips the launch; an empty result is returned either way.
            Uri uri = UriUtils.parse(arguments.getValue().getString());

            if (uri != null) {
                Context ctx = App.getContext();
                String feedDeepLink = uri.toString();
                // Same path rebuilding as the OneSignal receiver; a link without "/" is a path of
                // its own.
                int startOfPath = feedDeepLink.lastIndexOf("/");
                String deepLinkBaseUrl = feedDeepLink.substring(0, Math.max(startOfPath, 0));
                Uri parsedDeepLinkBaseUrl = Uri.parse(deepLinkBaseUrl);
                String modifiedDeepLinkBaseUrl = parsedDeepLinkBaseUrl.getPath();

                //  path of the deep link without scheme and host, last segment appended again
                String pathForGlide = modifiedDeepLinkBaseUrl + "/" + feedDeepLink.substring(startOfPath + 1);

                String pushType = "push_type_regular";

                // Launches from the application context, hence NEW_TASK; the launcher gets the
                // regular push type, the rebuilt path and the full link.
                ctx.startActivity(LauncherActivity.newIntent(ctx,
                        true,
                        3,
                        pushType,
                        pathForGlide,
                        feedDeepLink)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            return ActionResult.newEmptyResult();
        }
    }
}
