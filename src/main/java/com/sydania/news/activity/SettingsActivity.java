/*
 * Builds the settings screen from preference fragments hosted in one activity that keeps its own
 * title and class-name back stack instead of the fragment manager's. The activity shows
 * SettingsFragment first, pushes an entry whenever a tapped preference names a sub-fragment such
 * as quiet time, and pops on Back or Up, finishing when the stack is empty. SettingsFragment fills
 * its XML layout from the remote app config and the default push provider: homepage alert
 * switches, per-tag notification switches wired to NotificationPreferenceListener, version info,
 * and support and info links whose click handlers open mail, web or dialer screens.
 * QuietTimeFragment checks the quiet time window and forwards accepted ranges to the UAirship push
 * manager.
 */
package com.sydania.news.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sydania.news.App;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.CcpaCustomization;
import com.sydania.news.model.config.Customer;
import com.sydania.news.model.config.PushBehavior.PushSegmentationTag;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.PushServiceProvider;
import com.sydania.news.session.UserSession;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.ui.CommonUtils;
import com.sydania.news.ui.DebugUtils;
import com.sydania.news.ui.FeedTester;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.widget.QuietTimePreference;
import com.urbanairship.UAirship;

import app.resources.ResBool;
import app.resources.ResString;
import app.core.resources.ResXml;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class SettingsActivity extends BaseActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {
    /**
     * Each entry is a (title, fragment class name) pair and the top entry is the fragment on
     * screen; going back re-creates the previous fragment from its class name rather than
     * restoring an instance, so its earlier in-memory state is not kept.
     */
    private final Stack<Pair<CharSequence, String>> backStack = new Stack<>();

    /**
     * Creates the fragment by reflection, so fragmentClass must name a Fragment subclass with a
     * public no-arg constructor; any failure, such as a missing class, a wrong type or a
     * constructor exception, is rethrown as IllegalArgumentException.
     */
    private void showFragment(CharSequence title, String fragmentClass) {
        try {
            Fragment fragment = (Fragment) Class.forName(fragmentClass).newInstance();
            // replace without addToBackStack means the fragment manager keeps no history, which
            // leaves backStack as the only record of navigation.
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
            setTitle(title);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid fragment name : " + fragmentClass);
        }
    }

    /**
     * The fragment is shown before it is recorded, so if showFragment throws the stack stays
     * unchanged.
     */
    private void pushFragment(CharSequence title, String fragmentClass) {
        showFragment(title, fragmentClass);
        backStack.push(Pair.create(title, fragmentClass));
    }

    @Override
    public void onBackPressed() {
        // Removes the screen being left; the empty check keeps pop from throwing
        // EmptyStackException when there is nothing to remove.
        if (!backStack.empty()) {
            backStack.pop();
        }
        // Example: with [Settings, Quiet time] one press pops to [Settings] and re-creates
        // SettingsFragment; a second press empties the stack and finishes the activity.
        if (backStack.isEmpty()) {
            supportFinishAfterTransition();
        } else {
            final Pair<CharSequence, String> lastFragment = backStack.peek();
            showFragment(lastFragment.first, lastFragment.second);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar supportActionBar = getSupportActionBar();
        // The action bar is used without a null check, so the activity's theme must provide one.
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(getString(ResString.frn_settings));

        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        BrandCustomization brandCustomization = appConfig.brandCustomization;
        if (brandCustomization != null) {
            // The branding block must carry a color value here, because it is unboxed to an int
            // for ColorDrawable and for the status bar and task description below.
            Integer primaryColor = brandCustomization.primaryBackgroundColorValue;
            supportActionBar.setBackgroundDrawable(new ColorDrawable(primaryColor));
            if (CommonUtils.hasLollipopApi()) {
                final Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The status bar gets the brand color passed through
                // ColorUtils.adjustColorBrightness with a factor of 0.8, so it is derived from the
                // action bar color rather than configured separately.
                window.setStatusBarColor(ColorUtils.adjustColorBrightness(primaryColor, 0.8f));
                // Only the color of the recents entry changes; the null label and icon leave the
                // defaults.
                setTaskDescription(new ActivityManager.TaskDescription(null,
                        null, primaryColor));
            }
        }

        // Root entry of the back stack, titled with the activity's current title.
        pushFragment(getTitle(), SettingsFragment.class.getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed to onBackPressed so it walks the same internal stack instead of leaving the
        // activity at once.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // pref.getFragment() is the class name set on the preference, for example the quiet time
        // screen added in setupNotifications; returning true tells the PreferenceFragment that
        // navigation was handled here.
        pushFragment(pref.getTitle(), pref.getFragment());
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this activity from another screen counts as
        // another settings view.
        AnalyticsTracker.instance.trackScreenViewSettings();
    }

    /**
     * Public and static with the implicit no-arg constructor, which showFragment needs to create
     * it by class name; it only loads the caption XML and logs its screen view.
     */
    public static class CaptionFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(ResXml.frn_settings_caption);
        }

        @Override
        public void onStart() {
            super.onStart();
            AnalyticsTracker.instance.trackScreenViewVideoCaptionSelector();
        }
    }

    /**
     * Edits the quiet time window; its listeners reject a start equal to the end and mirror each
     * accepted change into the UAirship push manager.
     */
    public static class QuietTimeFragment extends PreferenceFragment {
        /**
         * Both keys are resolved once, when the class is loaded, through the application context,
         * so App.getContext() must already be set up before this class is first used.
         */
        private static final String quietTimeFromKey = App.getContext().getResources().getString(ResString.frn_setting_key_quiet_time_from);
        private static final String quietTimeToKey = App.getContext().getResources().getString(ResString.frn_setting_key_quiet_time_to);

        /**
         * Does nothing unless UAirship.isFlying() holds, so a range change before that is not sent.
         */
        private void saveQuietTimeRange(long fromMillis, long toMillis) {
            if (UAirship.isFlying()) {
                UAirship.shared().getPushManager().setQuietTimeInterval(new Date(fromMillis),
                        new Date(toMillis));
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(ResXml.frn_settings_quiet_time);

            findPreference(getString(ResString.frn_setting_key_enable_quiet_time))
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                            // When enabling, the range is pushed before setQuietTimeEnabled(true) so quiet time
                            // starts with a known range.
                            boolean isEnabled = (boolean) newValue;
                            if (isEnabled) {
                                //Applies the saved quiet time range, or the default one, when it enables
                                long startTimeInMillis = PrefUtils.getPref(quietTimeFromKey, QuietTimePreference.getDefaultStartMillis());
                                long endTimeInMillis = PrefUtils.getPref(quietTimeToKey, QuietTimePreference.getDefaultEndMillis());
                                saveQuietTimeRange(startTimeInMillis, endTimeInMillis);
                            }
                            // Checked separately from the guard inside saveQuietTimeRange so that
                            // turning quiet time off also reaches the push manager, which the
                            // range push does not do.
                            if (UAirship.isFlying()) {
                                UAirship.shared().getPushManager().setQuietTimeEnabled(isEnabled);
                            }
                            // Always accepted, so the switch value is stored even when the push
                            // manager was not ready.
                            return true;
                        }
                    });

            final QuietTimePreference quietTimeFromPref =
                    (QuietTimePreference) findPreference(getString(ResString.frn_setting_key_quiet_time_from));
            // Seeded before the change listener is attached, so this default start passes through
            // none of the equality checks below.
            quietTimeFromPref.setTime(QuietTimePreference.getDefaultStartMillis());
            quietTimeFromPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    long startTimeInMillis = (long) newValue;
                    long endTimeInMillis = PrefUtils.getPref(quietTimeToKey, QuietTimePreference.getDefaultEndMillis());
                    // The new start is compared with the stored end, or the default end if none is
                    // stored; for example a start of 1000 against an end of 1000 shows the toast,
                    // and returning false rejects the change so the preference keeps its old
                    // value.
                    if (startTimeInMillis == endTimeInMillis) {
                        Toast.makeText(App.getContext(), getString(ResString.frn_alert_quiet_time), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // Only equality is rejected; a start later than the end is accepted and
                    // forwarded unchanged.
                    saveQuietTimeRange(startTimeInMillis, endTimeInMillis);
                    return true;
                }
            });
            final QuietTimePreference quietTimeToPref =
                    (QuietTimePreference) findPreference(getString(ResString.frn_setting_key_quiet_time_to));
            quietTimeToPref.setTime(QuietTimePreference.getDefaultEndMillis());
            quietTimeToPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    // Mirror of the start listener: the stored start, or the default start, is
                    // read and compared with the proposed end.
                    long startTimeInMillis = PrefUtils.getPref(quietTimeFromKey, QuietTimePreference.getDefaultStartMillis());
                    long endTimeInMillis = (long) newValue;

                    if (startTimeInMillis == endTimeInMillis) {
                        Toast.makeText(App.getContext(), getString(ResString.frn_alert_quiet_time), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    saveQuietTimeRange(startTimeInMillis, endTimeInMillis);
                    return true;
                }
            });
        }

        @Override
        public void onStart() {
            super.onStart();
            AnalyticsTracker.instance.trackScreenViewQuietTimeSettings();
        }
    }

    /**
     * Root settings screen. onCreate loads the XML layout, and each setup step then removes, adds
     * or wires preferences according to the remote config and the push provider.
     */
    public static class SettingsFragment extends PreferenceFragment {
        /**
         * Maps the string resource id of a preference key to the app config setting that supplies
         * its target, a phone number, email address or URL; setupSupportLinks removes a preference
         * whose setting is empty.
         */
        private static final Map<Integer, String> keyToSettingMap;

        static {
            Map<Integer, String> map = new HashMap();
            map.put(ResString.frn_setting_key_support_call_us, "callUsPhone");
            map.put(ResString.frn_setting_key_support_send_tip, "newsTipEmail");
            map.put(ResString.frn_setting_key_support_share_photo, "sharePhotoEmail");
            map.put(ResString.frn_setting_key_info_about, "aboutUsUrl");
            map.put(ResString.frn_setting_key_info_legal, "privacyPolicyUrl");
            map.put(ResString.frn_setting_key_info_tos, "tosUrl");
            // Wrapped as unmodifiable because it is static and shared by every instance of this
            // fragment.
            keyToSettingMap = Collections.unmodifiableMap(map);
        }

        private void setupVersionInfo() {
            final Context context = getActivity();
            final PreferenceManager prefManager = getPreferenceManager();

            final Preference appVersionPref = prefManager.findPreference(getString(ResString.frn_setting_key_info_app_version));
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Summary reads as versionName followed by versionCode in brackets, e.g. 2.1 (45);
                // if the package lookup fails the summary from the XML stays.
                appVersionPref.setSummary(String.format("%s (%d)", packageInfo.versionName, packageInfo.versionCode));
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            final Preference frameworkVersionPref = prefManager.findPreference(getString(ResString.frn_setting_key_info_frankly_version));
            // Framework summary is built the same way, from the framework version and version code
            // string resources.
            frameworkVersionPref.setSummary(String.format("%s (%s)",
                    context.getString(ResString.framework_version),
                    context.getString(ResString.frn_version_code)));
        }

        private void setupHomepageAlerts() {
            final Activity context = getActivity();
            final PreferenceManager prefManager = getPreferenceManager();
            final PreferenceCategory cat = (PreferenceCategory) prefManager.findPreference(getString(ResString.frn_setting_key_homepage_alerts));

            // Stays true only if neither switch below is added; in that case the whole category is
            // removed so no empty header is shown.
            boolean noAlerts = true;
            final boolean severeWeatherHomepageAlertsEnabled =
                    AppConfigManager.getInstance().getAppConfig().severeWeatherHomepageEnabled();
            if (severeWeatherHomepageAlertsEnabled) {
                noAlerts = false;
                final Preference localWeatherAlerts = new SwitchPreference(context);
                localWeatherAlerts.setTitle(getString(ResString.frn_severe_weather_settings));
                // The switch is seeded from the stored severe_weather_homepage_alerts value,
                // defaulting to on, and the listener writes each change back to that same key.
                localWeatherAlerts.setDefaultValue(PrefUtils.getPref("severe_weather_homepage_alerts", true));
                localWeatherAlerts.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                        final boolean isEnabled = (boolean) newValue;
                        if (isEnabled) {
                            PrefUtils.setPref("severe_weather_homepage_alerts", true);
                        } else {
                            PrefUtils.setPref("severe_weather_homepage_alerts", false);
                        }

                        // Sent after the pref is written, for both on and off, so in-process
                        // receivers of this action read the new value.
                        Intent intent = new Intent("broadcast_update_weather");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        AnalyticsTracker.instance.trackSevereWeatherBannerAlertSubscribe(isEnabled);
                        return true;
                    }
                });
                cat.addPreference(localWeatherAlerts);
            }

            boolean closingOnHomepageEnabled = AppConfigManager.getInstance()
                    .getAppConfig().closingSectionPresent;
            // Closings alert switch follows the same pattern as the weather one, gated by
            // closingSectionPresent and stored under closings_homepage_alerts.
            if (closingOnHomepageEnabled) {
                noAlerts = false;
                final Preference closingsAlerts = new SwitchPreference(context);
                closingsAlerts.setTitle(getString(ResString.frn_closings_settings));
                closingsAlerts.setDefaultValue(PrefUtils.getPref("closings_homepage_alerts", true));
                closingsAlerts.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                        final boolean isEnabled = (boolean) newValue;
                        if (isEnabled) {
                            PrefUtils.setPref("closings_homepage_alerts", true);
                        } else {
                            PrefUtils.setPref("closings_homepage_alerts", false);
                        }
                        // Same ordering as the weather switch: the pref is saved before receivers
                        // are told to update closings.
                        Intent intent = new Intent("broadcast_update_closings");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        AnalyticsTracker.instance.trackClosingBannerAlertsSubscribe(isEnabled);
                        return true;
                    }
                });
                cat.addPreference(closingsAlerts);
            }

            if (noAlerts) {
                // Removed from the preference screen root, where the category is looked up by key.
                getPreferenceScreen().removePreference(cat);
            }
        }

        private void setupNotifications() {
            final Activity context = getActivity();
            final PreferenceManager prefManager = getPreferenceManager();
            final PreferenceCategory cat = (PreferenceCategory) prefManager.findPreference(getString(ResString.frn_setting_key_notifications));

            PushManager pushMgr = PushManager.getInstance(context);
            final PushServiceProvider provider = pushMgr.getDefaultProvider();
            // Without a default push provider the else branch removes the whole notifications
            // category from the root screen.
            if (provider != null) {
                cat.setEnabled(true);

                String enableSubscriptionKey = getString(ResString.setting_key_enable_notification);
                Preference enableNotificationPref = cat.findPreference(getString(ResString.setting_key_enable_notification));
                // Master switch that turns push on or off in the manager; the tag switches and the
                // quiet time entry depend on this key, so they are disabled while it is off.
                enableNotificationPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    boolean isEnabled = (boolean) newValue;
                    pushMgr.setEnabled(isEnabled);
                    return true;
                });
                if (provider.supportsCategoryFilter()) {
                    // Current filter set on the provider; it decides the starting state of
                    // ordinary tag switches.
                    final Set<String> categoryFilter = provider.getCategoryFilter();
                    final List<PushSegmentationTag> tags = AppConfigManager.getInstance().getPushSegmentationTags();

                    final String checked_organization = PrefUtils.getPref("checked_organization", "");
                    // Comma-separated ids: a pref of 12,34 gives [12, 34], while an empty pref
                    // gives a single empty string, which is why the closings row is only added
                    // when the raw string is non-empty.
                    final String[] checkedOrganizationIds = checked_organization.split(",");

                    final AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
                    final String closingsLabel = getString(ResString.frn_closings);
                    if (!TextUtils.isEmpty(checked_organization) && isClosingPushServiceEnabled(appConfig)) {
                        // Synthetic closings row with a null tag; the null tag is what the loop
                        // checks, together with the title, to treat this row as the closings
                        // switch.
                        PushSegmentationTag closingsTag = new PushSegmentationTag();
                        closingsTag.title = closingsLabel;
                        closingsTag.tag = null;
                        tags.add(closingsTag);
                    }

                    final String severeWeatherLabel = getString(ResString.frn_severe_weather);
                    final ConditionsLocation conditionsLocation = appConfig.getSelectedLocation();
                    // The severe weather row needs weather enabled, a selected location with a
                    // postal code, and severe weather push enabled in pushBehavior; its tag is
                    // that postal code.
                    if (appConfig.weatherEnabled() && conditionsLocation != null) {
                        final String postalCode = conditionsLocation.postalCode;
                        if (!TextUtils.isEmpty(postalCode)
                                && appConfig.pushBehavior != null && appConfig.pushBehavior.severeWeatherPushServiceEnabled()) {
                            PushSegmentationTag weatherTag = new PushSegmentationTag();
                            weatherTag.title = severeWeatherLabel;
                            weatherTag.tag = postalCode;
                            tags.add(weatherTag);
                        }
                    }


                    for (PushSegmentationTag tag : tags) {
                        String title = tag.title;
                        String filter = tag.tag;
                        Preference pref = new SwitchPreference(context);
                        pref.setTitle(title);
                        // Starting state is chosen in order: the closings row by title and null
                        // tag, then severe weather by title alone, else whether the tag is in the
                        // provider's filter; for example a filter holding sports makes a sports
                        // switch start on.
                        if (StringUtils.equals(title, closingsLabel) && filter == null) {
                            boolean switchEnabled = PrefUtils.getPref("closing_push_notification_enabled", true);
                            pref.setDefaultValue(switchEnabled);
                        } else if (StringUtils.equals(title, severeWeatherLabel)) {
                            boolean isSevereWeatherEnable = PrefUtils.getPref("severe_weather_push_notification_enabled", true);
                            pref.setDefaultValue(isSevereWeatherEnable);
                        } else {
                            pref.setDefaultValue(categoryFilter.contains(filter));
                        }
                        // Each switch gets its own listener holding its title and tag, plus the
                        // closings ids and provider the subscribe and unsubscribe callbacks read
                        // later.
                        pref.setOnPreferenceChangeListener(new NotificationPreferenceListener(
                                this,
                                title,
                                closingsLabel,
                                checked_organization,
                                checkedOrganizationIds,
                                provider,
                                severeWeatherLabel,
                                filter
                        ));
                        cat.addPreference(pref);
                        // Ties every tag switch to the master notification switch.
                        pref.setDependency(enableSubscriptionKey);
                    }
                }
                if (provider.supportsQuietTime()) {

                    // A sub-screen entry whose fragment class name is handed to the activity's
                    // onPreferenceStartFragment when tapped, which pushes QuietTimeFragment on the
                    // activity's stack.
                    PreferenceScreen quietTime = prefManager.createPreferenceScreen(context);
                    quietTime.setTitle(getString(ResString.frn_quiet_time_title));
                    quietTime.setDependency(getString(ResString.setting_key_enable_notification));
                    QuietTimeFragment quietTimeFragment = new QuietTimeFragment();
                    quietTime.setFragment(QuietTimeFragment.class.getName());
                    cat.addPreference(quietTime);
                }
            } else {
                // The root screen is looked up by its key so the notifications category can be
                // detached from it.
                PreferenceScreen settingsRoot = (PreferenceScreen) findPreference(getResources().getString(ResString.frn_setting_key_preference_screen));
                settingsRoot.removePreference(cat);
            }
        }

        private boolean isClosingPushServiceEnabled(final AppConfig appConfig) {
            // A missing pushBehavior block counts as disabled.
            return appConfig.pushBehavior != null && appConfig.pushBehavior.closingsPushServiceEnabled();
        }

        private void setupSupportLinks() {
            final Activity context = getActivity();
            final AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
            final PreferenceCategory supportCategory = (PreferenceCategory) findPreference(getString(ResString.frn_setting_key_support));
            final PreferenceCategory infoCategory = (PreferenceCategory) findPreference(getString(ResString.frn_setting_key_info));

            // Each mapped preference lives in either the support or the info category; an empty
            // setting removes it from whichever holds it, otherwise a click listener is attached
            // with the setting value as its target.
            for (Map.Entry<Integer, String> entry : keyToSettingMap.entrySet()) {
                final String key = getString(entry.getKey());
                final String value = appConfig.getSetting(entry.getValue());

                final Preference pref = findPreference(key);
                if (TextUtils.isEmpty(value)) {
                    // The support category is checked first, and a key not found there is taken to
                    // be in the info category.
                    final Preference supportPref = supportCategory.findPreference(key);
                    if (supportPref != null) {
                        supportCategory.removePreference(supportPref);
                    } else {
                        final Preference infoPref = infoCategory.findPreference(key);
                        infoCategory.removePreference(infoPref);
                    }
                } else {
                    // The title is captured now and later passed to WebActivity when the value is
                    // a URL.
                    pref.setOnPreferenceClickListener(new SettingsLinkClickListener(pref.getTitle().toString(), value));
                }
            }

            final Preference bugReport = findPreference(getString(ResString.frn_setting_key_support_report_bug));
            final String bugReportEmail = appConfig.getSetting("bugReportEmail");
            // The bug report entry is handled on its own because its listener attaches device and
            // user details rather than opening a plain link.
            if (TextUtils.isEmpty(bugReportEmail)) {
                supportCategory.removePreference(bugReport);
            } else {
                bugReport.setOnPreferenceClickListener(new BugReportClickListener(bugReportEmail));
            }


            final Preference ccpaLink = infoCategory.findPreference(getResources().getString(ResString.frn_setting_key_ccpa));
            final CcpaCustomization ccpa = appConfig.ccpa;
            // The CCPA link is kept only when the config block exists and passes isValid; its
            // title and URL both come from that block.
            if (ccpa != null && ccpa.isValid()) {
                ccpaLink.setTitle(appConfig.ccpa.titleText);
                ccpaLink.setOnPreferenceClickListener(new SettingsLinkClickListener(appConfig.ccpa.titleText, appConfig.ccpa.url));
            } else {
                infoCategory.removePreference(ccpaLink);
            }

            // Diagnostic entries are appended to the info category only when the
            // enable_debug_features resource is true.
            if (getResources().getBoolean(ResBool.enable_debug_features)) {
                PreferenceCategory infoPreferenceCategory = (PreferenceCategory) findPreference(getString(ResString.frn_setting_key_info));
                infoPreferenceCategory.addPreference(DebugUtils.createPreferenceForCheckUserId(context));
                infoPreferenceCategory.addPreference(DebugUtils.createPreferenceForCheckAffiliateId(context));
                infoPreferenceCategory.addPreference(DebugUtils.createPreferenceForManualCrash(context));
                infoPreferenceCategory.addPreference(DebugUtils.createPreferenceForCheckPushRegistrationId(context));
                infoPreferenceCategory.addPreference(FeedTester.createPreference(context));
            }
        }

        private void setupFontSettingLink() {
            final Preference fontPref = findPreference(getString(ResString.setting_key_font_size));
            fontPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // Font size is left to the system accessibility settings screen; the app
                    // stores nothing for it here.
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(intent);
                    AnalyticsTracker.instance.trackScreenViewFontSettings();
                    return true;
                }
            });
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML must load first, since every setup step looks preferences up by key and
            // expects the categories it uses to exist.
            addPreferencesFromResource(ResXml.frn_settings);
            setupHomepageAlerts();
            setupNotifications();
            setupFontSettingLink();
            setupVersionInfo();
            setupSupportLinks();
        }

        /**
         * Opens a mail chooser for a bug report; the body with user, app and device details is
         * added only when the user id can be loaded.
         */
        private class BugReportClickListener implements Preference.OnPreferenceClickListener {
            private final String email;

            public BugReportClickListener(String email) {
                this.email = email;
            }

            @android.annotation.SuppressLint("StaticFieldLeak")
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // An address that does not match the EMAIL_ADDRESS pattern makes the click
                // unhandled and nothing opens.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
                    return false;

                final Context context = getActivity();
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:" + email));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(ResString.frn_message_bug_report, CommonUtils.getAppName()));

                // The user id is fetched off the main thread; an IOException yields null, and the
                // mail still opens, just without a body.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        final UserSession userSession = UserSession.getInstance();
                        try {
                            return userSession.getUser().getId();
                        } catch (IOException e) {
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(String userId) {
                        if (!TextUtils.isEmpty(userId)) {
                            final PushServiceProvider provider = PushManager.getInstance(context).getDefaultProvider();
                            // Falls back to an empty registration id when there is no provider, so
                            // the body format still receives a value.
                            final String pushRegId = provider != null ? provider.getPushRegistrationId() : "";
                            Customer customer = AppConfigManager.getInstance().getAppConfig().customer;
                            // Falls back to the app name when the config has no customer block.
                            String customerName = customer != null ? customer.name : CommonUtils.getAppName();
                            final String emailBody = getString(ResString.frn_report_bug_body,
                                    userId,
                                    customerName,
                                    CommonUtils.getAppVersionName(),
                                    CommonUtils.getFrameworkVersion(),
                                    CommonUtils.getDeviceName(),
                                    CommonUtils.getDeviceOsVersion(),
                                    pushRegId);
                            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                        }
                        // Guarded so that a device with no mail app shows a toast instead of
                        // crashing.
                        try {
                            startActivity(Intent.createChooser(emailIntent, getString(ResString.frn_send_email)));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, getString(ResString.frn_error_no_email_client), Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();

                // Returns before the background task finishes; the mail screen opens later from
                // onPostExecute.
                return true;
            }
        }

        private class SettingsLinkClickListener implements Preference.OnPreferenceClickListener {
            private final String title;
            private final String value;

            @Override
            public boolean onPreferenceClick(Preference preference) {
                final Activity context = getActivity();
                if (Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    email.setData(Uri.parse("mailto:" + value));
                    // The mail subject is the preference's title at click time.
                    email.putExtra(Intent.EXTRA_SUBJECT, preference.getTitle());
                    try {
                        startActivity(email);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, getString(ResString.frn_error_no_email_client), Toast.LENGTH_SHORT).show();
                    }
                    return true;

                } else if (Patterns.WEB_URL.matcher(value).matches()) {
                    // WebActivity gets the title captured when the listener was built.
                    startActivity(WebActivity.newInstance(context, title, value, false));
                    return true;
                } else if (Patterns.PHONE.matcher(value).matches()) {
                    try {
                        // Opens the dialer with the number filled in rather than placing the call
                        // directly.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", value, null)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, ResString.frn_error_message_unable_to_call, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }

            private SettingsLinkClickListener(final String title, final String value) {
                this.title = title;
                this.value = value;
            }
        }
    }

}
