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
import com.urbanairship.actions.e_2;
import com.urbanairship.h0;
import com.urbanairship.util.p;

import app.resources.DrawableIds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Push provider backed by Airship; settings may be made before Airship is ready and are applied
 * once it is.
 */
public class UrbanAirshipProvider implements PushServiceProvider {
    private List<UnreadCountListener> inboxListeners = new ArrayList<>();
    private h0 airship = null;
    /**
     * Kept so that setEnabled before readiness is applied in onAirshipReady.
     */
    private boolean enabled = false;

    /**
     * From Lollipop the small icon is the dedicated notification drawable; earlier versions use
     * the launcher icon.
     */
    private int getNotificationIcon() {
        return CommonUtils.hasLollipopApi() ?
                DrawableIds.ic_notification :
                DrawableIds.client_ic_launcher;
    }

    private void registerDeepLinkAction() {
        DeepLinkAction action = new DeepLinkAction();
        com.urbanairship.actions.d_2 actionRegistry = h0.I().e();

        // Registered under both names so either action key in a push routes to the same handler.
        actionRegistry.a("deep_link_action").f(action);
        actionRegistry.a("^d").f(action);
    }

    /**
     * Returns the message's story URL, falling back to the listing field; null when neither parses
     * as a URL.
     */
    public static String getStoryUrl(com.urbanairship.o0.d_2 message) {
        if (message == null) {
            return null;
        }

        Bundle bundle = message.e();
        String txtUrl = bundle.getString("story_url");

        if (TextUtils.isEmpty(txtUrl)) {
            txtUrl = bundle.getString("com.urbanairship.listing.field2");
        }

        try {
            // Constructed only to validate; a null or malformed value makes this throw and null is
            // returned.
            new URL(txtUrl);
            return txtUrl;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static String uriFromIntent(Intent intent) {
        if (h0.E() == false) {
            return null;
        }


        if ("com.urbanairship.VIEW_RICH_PUSH_MESSAGE".equals(intent.getAction())) {
            // The message id is the scheme-specific part of the intent data, so the data must be
            // present.
            String messageId = intent.getData().getSchemeSpecificPart();
            com.urbanairship.o0.d_2 message =
                    h0.I().q().w(messageId);

            return getStoryUrl(message);
        } else {
            return null;
        }
    }

    @Override
    public void addCategoryFilter(String category) {
        if (h0.E() == false) {
            return;
        }

        // Edits the current tag set and writes it back as a whole.
        Set<String> categoryFilter = getCategoryFilter();
        categoryFilter.add(category);
        h0.I().z().a0(categoryFilter);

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
        // Unlike the other tag methods, this does not check that Airship is ready.
        return h0.I().z().G();
    }

    public String getDevicePushToken() {
        String token = "";
        if (h0.E()) {
            token = h0.I().z().E();
        }
        return token;
    }

    @Override
    public int getInboxUnreadCount() {
        // Also unchecked; callers should first know Airship is up.
        return h0.I().q().z();
    }

    @Override
    public String getId() {
        return "urbanAirship";
    }

    @Override
    public String getPushRegistrationId() {
        String registrationId = "";
        if (h0.E()) {
            registrationId = h0.I().z().u();
        }
        return registrationId;
    }

    public void init(Context context, Map<String, String> params, String providerId, InitializedListener initializedListener) {
        Application application = (Application) context.getApplicationContext();

        com.urbanairship.c_2 airshipConfig;

        // Provider params are used only when this provider id is "urbanAirship"; otherwise a
        // placeholder config is built.
        if (params != null && org.apache.commons.lang3.StringUtils.equals(providerId, "urbanAirship")) {
            com.urbanairship.c_2.b builder = new com.urbanairship.c_2.b();
            builder.g0(params.get("appKey"));
            builder.h0(params.get("appSecret"));
            builder.Z(params.get("gcmSender"));
            builder.b0(true);
            airshipConfig = builder.H();
        } else {
            com.urbanairship.c_2.b builder = new com.urbanairship.c_2.b();
            builder.g0("1234");
            builder.h0("1234");
            builder.b0(true);
            airshipConfig = builder.H();
        }

        // Called before takeOff; what h0.H does is not visible here.
        h0.H();
        h0.J(application, airshipConfig, new h0.b() {
            @Override
            public void onAirshipReady(h0 airship) {
                UrbanAirshipProvider.this.airship = airship;

                com.urbanairship.push.r.f_2 builder = new com.urbanairship.push.r.b(application);
                builder.r(getNotificationIcon());
                if (CommonUtils.hasLollipopApi()) {
                    builder.p(ColorUtils.getPrimaryColor());
                } else {
                    //  setting LED light color on older pre-lollipop API device
                    builder.p(0);
                }

                airship.z().W(builder);
                // Applies the enabled state set before Airship became ready.
                airship.z().b0(enabled);
                airship.q().q(new InboxUpdateListener());
                registerDeepLinkAction();

                if (initializedListener != null) {
                    initializedListener.onInitialized();
                }
            }
        });
    }

    @Override
    public boolean isEnabled() {
        // False until Airship is ready, whatever was last requested.
        return airship != null && airship.z().H();
    }

    @Override
    public void removeCategoryFilter(String category) {
        if (h0.E()) {
            Set<String> categoryFilter = getCategoryFilter();
            categoryFilter.remove(category);
            h0.I().z().a0(categoryFilter);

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
        if (h0.E()) {
            h0.I().z().a0(tags);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stored first so a later onAirshipReady can still apply it.
        this.enabled = enabled;
        if (airship != null) {
            airship.z().b0(enabled);
        }
    }

    @Override
    public boolean supportsCategoryFilter() {
        return h0.E();
    }

    @Override
    public boolean supportsInbox() {
        return true;
    }

    @Override
    public boolean supportsQuietTime() {
        return true;
    }

    private class InboxUpdateListener implements com.urbanairship.o0.c_2.g_2 {
        @Override
        public void onInboxUpdated() {
            int inboxUnreadCount = getInboxUnreadCount();

            // Runs on every inbox change; adding or removing listeners during this loop would
            // throw ConcurrentModificationException.
            for (UnreadCountListener listener: inboxListeners) {
                listener.onUpdateUnreadCount(inboxUnreadCount);
            }
        }
    }

    private class DeepLinkAction extends com.urbanairship.actions.a {
        @Override
        public boolean acceptsArguments(com.urbanairship.actions.b arguments) {
            int sl = arguments.b();
            // Accepts only these situation codes, and only when the argument parses to a Uri.
            if (sl == 0 || sl == 6 || sl == 2 || sl == 3 || sl == 4) {
                return p.b(arguments.c().m()) != null;
            }
            else {
                return false;
            }
        }
        @Override
        public e_2 perform(com.urbanairship.actions.b arguments) {
            Uri uri = p.b(arguments.c().m());

            if (uri != null) {
                Context ctx = App.getContext();
                String feedDeepLink = uri.toString();
                // Same path rebuilding as the OneSignal receiver; a link without "/" makes
                // substring throw.
                int startOfPath = feedDeepLink.lastIndexOf("/");
                String deepLinkBaseUrl = feedDeepLink.substring(0, startOfPath);
                Uri parsedDeepLinkBaseUrl = Uri.parse(deepLinkBaseUrl);
                String modifiedDeepLinkBaseUrl = parsedDeepLinkBaseUrl.getPath();

                //  path of the deep link without scheme and host, last segment appended again
                String pathForGlide = modifiedDeepLinkBaseUrl + feedDeepLink.substring(startOfPath);

                String pushType = "push_type_regular";

                ctx.startActivity(LauncherActivity.newIntent(ctx,
                        true,
                        3,
                        pushType,
                        pathForGlide,
                        feedDeepLink)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            return e_2.d();
        }
    }
}
