/*
 * Drives the settings screen under Robolectric, checking what each tap changes in stored
 * preferences, in the Airship push manager's tags and settings, in the subscriptions the platform
 * server records, and in the intents the links start. The helpers build on one another: settings()
 * starts the screen from the home menu, shown() idles the main looper and finds the preference
 * fragment in the content frame, titles() reads that fragment's root adapter, and tap() clicks the
 * list row found at a title's index. Each test opens its own screen and works on the platform
 * service registered in setUp.
 */
package com.sydania.news.activity;

import static com.sydania.news.Screens.click;
import static com.sydania.news.Screens.menu;
import static com.sydania.news.Screens.openHome;
import static com.sydania.news.Screens.nextStarted;
import static com.sydania.news.Screens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.sydania.news.AppConfigs;
import com.sydania.news.NewProcess;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.session.UserSession;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.widget.QuietTimePreference;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.server.PlatformService;

/** Settings from the app's start: alerts, push and its tags, closings and severe weather, quiet time, links. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "stubs.start")
public class SettingsActivityTest {

    /**
     * Records the server-side subscriptions keyed by user id and kind, such as user + "/closings",
     * which the closings and weather tests poll.
     */
    private final PlatformService platform = new PlatformService();
    @Rule
    public final NewProcess app = new NewProcess();
    /**
     * Id of the session's user, read once the rule has started the app; subscription keys and the
     * bug report body are checked against it.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        // Registered before any screen opens, so the app's calls to the platform host reach this
        // service.
        app.server.register(PlatformService.HOST, platform);
        user = UserSession.getInstance().getUser().getId();
    }

    /** Opens settings from home's navigation menu. */
    private static SettingsActivity settings() {
        // Taps the SETTINGS entry of the menu opened on home, then shows the next started intent
        // as a SettingsActivity.
        click(menu(openHome()), "SETTINGS");
        return show(SettingsActivity.class, nextStarted());
    }

    private static PreferenceFragment shown(SettingsActivity settings) {
        // Runs pending main-looper work first, so fragment transactions a tap committed, such as
        // opening a sub-screen, have taken effect before the lookup.
        ShadowLooper.idleMainLooper();
        Fragment fragment = settings.getFragmentManager().findFragmentById(android.R.id.content);
        // The cast assumes the content frame holds a preference fragment; any other fragment there
        // fails with ClassCastException.
        return (PreferenceFragment) fragment;
    }

    /** The titles the shown settings screen lists, categories included. */
    private static List<String> titles(SettingsActivity settings) {
        ListAdapter adapter = shown(settings).getPreferenceScreen().getRootAdapter();
        List<String> titles = new ArrayList<>();
        // Walks the flat root adapter, so category headers appear among the titles and each index
        // matches the list position tap clicks; a null title is listed as "null" by
        // String.valueOf.
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(String.valueOf(((Preference) adapter.getItem(i)).getTitle()));
        }
        return titles;
    }

    /** Taps the row of the shown settings screen with this title. */
    private static Preference tap(SettingsActivity settings, String title) {
        // An unknown title gives -1 here, and the later getItem(-1) on the adapter then fails.
        int position = titles(settings).indexOf(title);
        ListView list = shown(settings).getView().findViewById(android.R.id.list);
        // A null view is enough, because PreferenceScreen listens for item clicks on its list and
        // looks the preference up by position.
        list.performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
        // The item is read after the click and the idle, from whichever fragment is shown by then,
        // so when the tap opened a sub-screen it comes from that new screen.
        return (Preference) shown(settings).getPreferenceScreen().getRootAdapter().getItem(position);
    }

    private static PushManager airshipPush() {
        return UAirship.shared().getPushManager();
    }

    /**
     * Reads the first eleven rows in order, then flips three switches: closings homepage alerts go
     * from the default true to false, a city weather topic tag is added, and user push
     * notifications end up off.
     */
    @Test
    public void settingsSwitchTheHomepageAlertsThePushAndItsTags() {
        SettingsActivity settings = settings();

        assertEquals(Arrays.asList("Homepage alerts", "Local severe weather alerts", "Closings alerts",
                "Notifications", "Push notifications", "Atlanta breaking news", "Atlanta weather", "Denver breaking news",
                "Denver weather", "Severe weather", "Quiet time"), titles(settings).subList(0, 11));
        tap(settings, "Closings alerts");
        // Passing true as the default means the assert passes only if the tap really stored false.
        assertFalse(PrefUtils.getPref("closings_homepage_alerts", true));
        tap(settings, "Atlanta weather");
        assertTrue(airshipPush().getTags().contains("atlanta-weather"));
        tap(settings, "Push notifications");
        assertFalse(airshipPush().getUserNotificationsEnabled());
    }

    @Test
    public void closingsSwitchUnsubscribesThenSubscribesEachSavedOrganization() {
        // Two saved organization ids, comma-separated, which both the server subscription and the
        // push tags must drop and then regain.
        PrefUtils.setPref("checked_organization", "1001,1003");
        SettingsActivity settings = settings();

        tap(settings, "Closings");
        // The switch starts on, so the first tap turns it off: the server list empties, and once
        // tag 1001 is gone, tag 1003 and the stored flag are checked directly.
        AppConfigs.await(() -> String.valueOf(platform.subscriptions.get(user + "/closings")).equals("{\"organizationIds\":[]}"));
        AppConfigs.await(() -> !airshipPush().getTags().contains("1001"));
        assertFalse(airshipPush().getTags().contains("1003"));
        assertFalse(PrefUtils.getPref("closing_push_notification_enabled", true));

        // The second tap turns it back on and restores both ids in their saved order, on the
        // server and as tags.
        tap(settings, "Closings");
        AppConfigs.await(() -> String.valueOf(platform.subscriptions.get(user + "/closings"))
                .equals("{\"organizationIds\":[\"1001\",\"1003\"]}"));
        AppConfigs.await(() -> airshipPush().getTags().containsAll(Arrays.asList("1001", "1003")));
    }

    @Test
    public void severeWeatherSwitchPostsThePostalCodeTopicLookingTheCodeUpWhenTheLocationHasNone() {
        SettingsActivity settings = settings();

        // Severe weather starts on, so the first tap turns it off: the weather topics list empties
        // and the postal-code tag is absent.
        tap(settings, "Severe weather");
        AppConfigs.await(() -> String.valueOf(platform.subscriptions.get(user + "/weather")).equals("{\"topics\":[]}"));
        assertFalse(airshipPush().getTags().contains("F30303"));

        // a location known without its postal code
        AppConfigManager.getInstance().getAppConfig().getSelectedLocation().postalCode = null;
        tap(settings, "Severe weather");
        // Turning it on without a postal code: topic F30303 appears on the server and as a tag,
        // and the looked-up code 30303 is written back onto the selected location.
        AppConfigs.await(() -> String.valueOf(platform.subscriptions.get(user + "/weather")).equals("{\"topics\":[\"F30303\"]}"));
        assertTrue(airshipPush().getTags().contains("F30303"));
        assertEquals("30303", AppConfigManager.getInstance().getAppConfig().getSelectedLocation().postalCode);
    }

    /** Sets the time of the quiet time preference with this title in its dialog, as a user does. */
    private static void setTime(SettingsActivity settings, String title, int hour, int minute) {
        // The cast assumes the title belongs to a QuietTimePreference whose tap opened an
        // AlertDialog.
        QuietTimePreference preference = (QuietTimePreference) tap(settings, title);
        AlertDialog dialog = (AlertDialog) preference.getDialog();
        // The picker is found by type, searching the dialog's whole view tree.
        TimePicker picker = findPicker(dialog.getWindow().getDecorView());
        picker.setHour(hour);
        picker.setMinute(minute);
        // The positive button hands the chosen time to the preference; idling lets posted work run
        // before the caller reads the push manager.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first TimePicker met, or null when the tree holds none;
     * for a view that is not a ViewGroup the loop ends at once.
     */
    private static TimePicker findPicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TimePicker found = findPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String hoursAndMinutes(Date date) {
        // 24-hour HH:mm with Locale.US keeps the digits independent of the device locale; the
        // JVM's default time zone is used.
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    @Test
    public void quietTimeAndCaptionsOpenAsScreensOfTheirOwn() {
        SettingsActivity settings = settings();

        // The first tap opens the quiet time sub-screen, whose rows are its switch and the From
        // and To times; the second tap, on that switch, enables quiet time.
        tap(settings, "Quiet time");
        assertEquals(Arrays.asList("Quiet time", "From", "To"), titles(settings));
        tap(settings, "Quiet time");
        assertTrue(airshipPush().isQuietTimeEnabled());
        Date[] interval = airshipPush().getQuietTimeInterval();
        // With no times chosen, the interval runs from 22:00 to 07:00.
        assertEquals("22:00 07:00", hoursAndMinutes(interval[0]) + " " + hoursAndMinutes(interval[1]));
        // a quiet time that ends when it starts is refused
        setTime(settings, "To", 22, 0);
        // After the attempt with 22:00, the end is still 07:00.
        assertEquals("07:00", hoursAndMinutes(airshipPush().getQuietTimeInterval()[1]));
        // A different end time, 06:30, is taken, so the refusal applied only to the equal time.
        setTime(settings, "To", 6, 30);
        assertEquals("06:30", hoursAndMinutes(airshipPush().getQuietTimeInterval()[1]));

        // Back leaves the quiet time sub-screen for the main list, where Video captions opens a
        // screen of its own.
        settings.onBackPressed();
        tap(settings, "Video captions");
        assertEquals("Show captions", titles(settings).get(0));
    }

    @Test
    public void linksOpenByWhatTheyHoldAndTheBugReportCarriesTheUser() {
        SettingsActivity settings = settings();

        tap(settings, "Call us");
        Intent call = nextStarted();
        // The call row dials rather than calls: its intent is ACTION_DIAL with a tel URI.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("+1 404 555 0100", call.getData().getSchemeSpecificPart());
        tap(settings, "Send a news tip");
        Intent tip = nextStarted();
        // The tip row starts a mailto intent whose subject is the row's title.
        assertEquals("mailto:tips@news.example", tip.getDataString());
        assertEquals("Send a news tip", tip.getStringExtra(Intent.EXTRA_SUBJECT));
        tap(settings, "Font size");
        // Font size opens the system accessibility settings rather than an in-app screen.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
        tap(settings, "About us");
        Intent about = nextStarted();
        // About and the privacy row open in the in-app WebActivity, with the page passed as the
        // arg_link extra.
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("https://news.example/about", about.getStringExtra("arg_link"));
        tap(settings, "Do Not Sell My Personal Information");
        assertEquals("https://news.example/privacy/ccpa", nextStarted().getStringExtra("arg_link"));

        tap(settings, "Report a bug");
        // The bug report is started wrapped: the outer intent carries the mail intent as
        // EXTRA_INTENT, as a chooser intent does.
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:apps@news.example", email.getDataString());
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body must hold both the session user id and the push channel id; on failure the body
        // itself is the assert message.
        assertTrue(body, body.contains("User ID: " + user) && body.contains("Push ID: " + airshipPush().getChannelId()));
    }
}
