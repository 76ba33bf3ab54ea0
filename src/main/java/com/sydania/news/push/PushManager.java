package com.sydania.news.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources.ResString;

import com.sydania.news.App;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.model.config.PushBehavior.PushSegmentationTag;
import com.sydania.news.push.impl.OneSignalPushServiceProvider;
import com.sydania.news.push.impl.UrbanAirshipProvider;
import com.sydania.news.ui.CommonUtils;
import com.sydania.news.ui.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * PushManager is a singleton class that configures the one and only PushServiceProvider
 */
public class PushManager implements UnreadCountListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Resolved at class load, so App's context must exist before PushManager is first touched.
     */
    public static final String enableNotificationKey = App.getContext().getString(ResString.setting_key_enable_notification);

    private static PushManager instance = null;
    private final Context context;
    private PushServiceProvider provider;

    /**
     * Holds the application context, so the singleton does not hold an activity.
     */
    private PushManager(Context context) {
        this.context = context;
    }

    /**
     * Broadcast locally so screens can update an unread badge.
     */
    private void sendUnreadCount(int unreadCount) {
        Intent intent = new Intent("push.UPDATE_UNREAD_COUNT").putExtra("unread_count", unreadCount);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static boolean isValidUrl(String url) {
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * @param context the global context
     * @return instance of PushManager
     */
    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null unless the Urban Airship URI parses as a URL.
     */
    public static String uriFromIntent(Intent intent) {
        String uri = UrbanAirshipProvider.uriFromIntent(intent);
        if (isValidUrl(uri)) {
            return uri;
        }
        return null;
    }

    /**
     * Needs both a provider name and its settings, otherwise nothing changes; an unknown name
     * throws IllegalArgumentException.
     */
    public void configure(PushBehavior behavior) {
        String providerName = behavior.defaultProvider;
        PushBehavior.PushProvider pushProvider = behavior.getDefaultProvider();

        if (!TextUtils.isEmpty(providerName) && pushProvider != null) {
            if (providerName.equalsIgnoreCase("urbanAirship")) {
                UrbanAirshipProvider urbanAirshipProvider = new UrbanAirshipProvider();
                // Assigned before init so the init listener sees this provider through
                // getDefaultProvider.
                this.provider = urbanAirshipProvider;

                // initialize provider
                urbanAirshipProvider.init(context, pushProvider.getParams(),
                        providerName, new ProviderInitListener());

                // Only Urban Airship reports inbox counts here.
                urbanAirshipProvider.addInboxListener(this);

                provider.setEnabled(true);
            } else if (providerName.equalsIgnoreCase("oneSignal")) {
                OneSignalPushServiceProvider oneSignalProvider = new OneSignalPushServiceProvider();
                this.provider = oneSignalProvider;

                oneSignalProvider.init(context, pushProvider.getParams(),
                        providerName, new ProviderInitListener());

                provider.setEnabled(true);
            } else {
                throw new IllegalArgumentException("Invalid default push service provider : " + providerName);
            }
        }
    }

    public void enablePush(boolean enabled) {
        if (provider != null) {
            provider.enablePush(enabled);
        }
    }

    public PushServiceProvider getDefaultProvider() {
        return provider;
    }

    /**
     * Null until configure has set a provider.
     */
    public String getDefaultProviderName() {
        return provider != null ? provider.getId() : null;
    }

    public int getUnreadCount() {
        return (provider != null) ? provider.getInboxUnreadCount() : 0;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // key can be null when preferences are cleared, which would throw here.
        if (instance != null && key.equals(enableNotificationKey)) {
            // Notifications default to enabled when the setting is unset.
            enablePush(sharedPreferences.getBoolean(enableNotificationKey, true));
        }
    }

    @Override
    public void onUpdateUnreadCount(int count) {
        sendUnreadCount(count);
    }

    /**
     * Merges config tags with saved user choices, pushes the resulting filter to the provider, and
     * saves the merged list.
     */
    public void registerPushSegmentationTags(PushServiceProvider provider) {
        List<PushSegmentationTag> tagListInSharedPreference;
        String tagListString;

        if (PrefUtils.exists("push_segmentation_tag_list")) {
            tagListString = PrefUtils.getPref("push_segmentation_tag_list", "");
            Type listType = new TypeToken<List<PushSegmentationTag>>() {}.getType();
            tagListInSharedPreference = new Gson().fromJson(tagListString, listType);
        } else {
            tagListInSharedPreference = new ArrayList<>(0);
        }

        List<PushSegmentationTag> finalTagList = new ArrayList<>();
        List<PushSegmentationTag> tagsFromConfig = AppConfigManager.getInstance().getPushSegmentationTags();
        boolean tagFound;

        // Keeps only tags still present in config; a saved tag keeps its saved status, a new one
        // starts from its configured default.
        for (PushSegmentationTag configTag : tagsFromConfig) {
            tagFound = false;

            for (PushSegmentationTag sharedPreferenceTag : tagListInSharedPreference) {
                if (configTag.equals(sharedPreferenceTag)) {
                    finalTagList.add(sharedPreferenceTag);
                    tagFound = true;
                    break;
                }
            }

            if (!tagFound) {
                configTag.status = configTag.selected;
                finalTagList.add(configTag);
            }
        }

        // Sized for the tags plus the two fixed entries.
        Set<String> categoryFilter = new HashSet<>(finalTagList.size() + 2);
        categoryFilter.add("frankly");

        // For example, framework version 4.2 gives "frankly-4.2-android".
        String frameworkTag = "frankly-" + CommonUtils.getFrameworkVersion() + "-android";

        categoryFilter.add(frameworkTag);

        if (PrefUtils.getPref("closing_push_notification_enabled", true)) {
            String topics = PrefUtils.getPref("checked_organization", "");
            if (!TextUtils.isEmpty(topics)) {
                // Saved organization ids are stored comma separated and each becomes a tag.
                Collections.addAll(categoryFilter, topics.split(","));
            }
        }

        for (PushSegmentationTag tag : finalTagList) {
            if (tag.status && !TextUtils.isEmpty(tag.tag)) {
                categoryFilter.add(tag.tag);
            }
        }

        // Uses the field, not the parameter, although they are normally the same instance.
        if (provider != null) {
            provider.setCategoryFilter(categoryFilter);
        }

        Type listTypeState = new TypeToken<List<PushSegmentationTag>>() {}.getType();
        tagListString = new Gson().toJson(finalTagList, listTypeState);
        PrefUtils.setPref("push_segmentation_tag_list", tagListString);
    }

    /**
     * Throws NullPointerException if no provider is configured.
     */
    public void setEnabled(boolean enabled) {
        provider.setEnabled(enabled);
    }

    public boolean supportsInbox() {
        return provider != null && provider.supportsInbox();
    }

    private final class ProviderInitListener implements PushServiceProvider.InitializedListener {
        @Override
        public void onInitialized() {
            PushServiceProvider provider = getDefaultProvider();

            if (provider != null) {
                // get the current state of push enabler
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean enabled = prefs.getBoolean(enableNotificationKey, true);
                // Registered only after init so later setting changes reach a ready provider.
                prefs.registerOnSharedPreferenceChangeListener(PushManager.this);
                provider.setEnabled(enabled);
                registerPushSegmentationTags(provider);
            }
        }
    }
}
