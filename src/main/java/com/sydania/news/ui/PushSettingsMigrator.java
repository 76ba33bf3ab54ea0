/*
 * Converts push settings once from the private "PushNotificationsSettings" file into PrefUtils'
 * default preferences. The has_checked_raycom flag in that same file records that the check has
 * run.
 */
package com.sydania.news.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydania.news.App;
import com.sydania.news.model.config.PushBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.resources.ResString;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
 * Migrates legacy push notification settings into the default preferences, once.
 */
public class PushSettingsMigrator {

    public static void checkRaycomMigrationPushNotificationSettings() {
        Context context = App.getContext();
        SharedPreferences prefs = context.getSharedPreferences("PushNotificationsSettings", Context.MODE_PRIVATE);
        if (prefs.getBoolean("has_checked_raycom", false)) {
            return;
        }

        // Both the enabled flag and the tag list must exist. If either is missing nothing is
        // copied, but the checked flag below is still set.
        boolean hasLegacyPushSettings = prefs.contains("SettingsManager.PushNotificationsEnabled")
                &&  prefs.contains("ua_tags_config");
        if (hasLegacyPushSettings) {
            // legacy push settings migration
            boolean pushEnabled = prefs.getBoolean("SettingsManager.PushNotificationsEnabled", false);
            PrefUtils.setPref(context.getString(ResString.setting_key_enable_notification), pushEnabled);
            if (pushEnabled) {
                final List<PushBehavior.PushSegmentationTag> tags = new ArrayList<>();
                final String tagConfigList = prefs.getString("ua_tags_config", "");
                // The tag list is a string separated by semicolons. "sports;weather" becomes two
                // tags, each using the name as its tag and title. The status comes from
                // "PushNotificationsTagPrefix_sports" and so on, and defaults to false.
                for (String tagConfig : tagConfigList.split(";")) {
                    PushBehavior.PushSegmentationTag tag = new PushBehavior.PushSegmentationTag();
                    tag.tag = tagConfig;
                    tag.title = tagConfig;
                    tag.status = prefs.getBoolean("PushNotificationsTagPrefix_"+tagConfig, false);
                    tags.add(tag);
                }

                // The TypeToken gives Gson the generic list type, so the list is serialized as
                // JSON under push_segmentation_tag_list.
                Type listType = new TypeToken<List<PushBehavior.PushSegmentationTag>>() {}.getType();
                PrefUtils.setPref("push_segmentation_tag_list", new Gson().toJson(tags, listType));
            }
        }

        // The flag is written last, so if an earlier step throws, it stays unset and the check
        // runs again on the next call.
        prefs.edit().putBoolean("has_checked_raycom", true).apply();

    }


}
