/*
 * Publishes launcher shortcuts for weather, traffic, radar, search and closings, each one only
 * when the app config enables that feature. Every shortcut launches two intents: first the home
 * news activity with FLAG_ACTIVITY_CLEAR_TASK, then the feature screen. The feature therefore
 * opens in a fresh task with the home screen beneath it. The collected list then replaces the
 * app's dynamic shortcuts in one call.
 */
package com.sydania.news.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;

import com.sydania.news.activity.ClosingActivity;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.RadarMapActivity;
import com.sydania.news.activity.SearchArticleActivity;
import com.sydania.news.activity.TrafficMapActivity;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.AppConfig;

import app.resources.DrawableIds;
import app.resources.ResString;

import java.util.ArrayList;
import java.util.List;

public class ShortcutHelper {

    public static void addAppShortcuts(Activity activity) {
        // ShortcutManager and ShortcutInfo are used only when CommonUtils.hasNougatApi() returns
        // true. Otherwise nothing happens and any shortcuts already published stay as they are.
        if (CommonUtils.hasNougatApi()) {
            List<ShortcutInfo> infos = new ArrayList<>();

            // The shortcut ids below are fixed strings, so repeated calls update the same five
            // shortcuts instead of adding new ones.
            final ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
            final AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();

            if (appConfig.weatherEnabled()) {
                // The weather shortcut reads this label string a second time for its long label,
                // while the others reuse the variable.
                final String label = activity.getString(ResString.frn_shortcut_weather_label);
                infos.add(new ShortcutInfo.Builder(activity, "shortcut_weather")
                        .setShortLabel(label)
                        .setLongLabel(activity.getString(ResString.frn_shortcut_weather_label))
                        .setIcon(Icon.createWithResource(activity, DrawableIds.frn_ic_shortcut_weather))
                        .setIntents(new Intent[]{
                                new Intent(Intent.ACTION_MAIN, Uri.EMPTY, activity, FranklyNewsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                                new Intent(Intent.ACTION_MAIN, Uri.EMPTY, activity, WeatherActivity.class)
                        })
                        .build()
                );
            }

            if (appConfig.trafficEnabled()) {
                final String label = activity.getString(ResString.frn_shortcut_traffic_label);
                infos.add(new ShortcutInfo.Builder(activity, "shortcut_traffic")
                        .setShortLabel(label)
                        .setLongLabel(label)
                        .setIcon(Icon.createWithResource(activity, DrawableIds.frn_ic_shortcut_traffic))
                        .setIntents(new Intent[]{
                                new Intent(Intent.ACTION_MAIN, Uri.EMPTY, activity, FranklyNewsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                                new Intent(Intent.ACTION_MAIN, Uri.EMPTY, activity, TrafficMapActivity.class)
                        })
                        .build()
                );
            }

            if (appConfig.radarVisibilityInNavigationMenu()) {
                final String label = activity.getString(ResString.frn_shortcut_radar_label);
                infos.add(new ShortcutInfo.Builder(activity, "shortcut_radar")
                        .setShortLabel(label)
                        .setLongLabel(label)
                        .setIcon(Icon.createWithResource(activity, DrawableIds.frn_ic_shortcut_radar))
                        .setIntents(new Intent[]{
                                new Intent(Intent.ACTION_MAIN, Uri.EMPTY, activity, FranklyNewsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                                new Intent(Intent.ACTION_MAIN, Uri.EMPTY, activity, RadarMapActivity.class)
                        })
                        .build()
                );
            }

            if (appConfig.searchEnabled()) {
                final String label = activity.getString(ResString.frn_shortcut_search_label);
                infos.add(new ShortcutInfo.Builder(activity, "shortcut_search")
                        .setShortLabel(label)
                        .setLongLabel(label)
                        .setIcon(Icon.createWithResource(activity, DrawableIds.frn_ic_shortcut_search))
                        .setIntents(new Intent[]{
                                new Intent(Intent.ACTION_MAIN, Uri.EMPTY, activity, FranklyNewsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                                new Intent(Intent.ACTION_MAIN, Uri.EMPTY, activity, SearchArticleActivity.class)
                        })
                        .build()
                );
            }

            // Unlike the others, closings is gated by a config field instead of a method.
            if (appConfig.closingSectionPresent) {
                final String label = activity.getString(ResString.frn_shortcut_closings_label);
                infos.add(new ShortcutInfo.Builder(activity, "shortcut_closings")
                        .setShortLabel(label)
                        .setLongLabel(label)
                        .setIcon(Icon.createWithResource(activity, DrawableIds.frn_ic_shortcut_closings))
                        .setIntents(new Intent[]{
                                new Intent(Intent.ACTION_MAIN, Uri.EMPTY, activity, FranklyNewsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                                new Intent(Intent.ACTION_MAIN, Uri.EMPTY, activity, ClosingActivity.class)
                        })
                        .build()
                );
            }

            // setDynamicShortcuts replaces every dynamic shortcut published before, so a feature
            // turned off in the config loses its shortcut, and an empty list removes them all.
            shortcutManager.setDynamicShortcuts(infos);
        }
    }

}
