package com.sydania.news.push;

import static com.sydania.news.Screens.click;
import static com.sydania.news.Screens.openHome;
import static com.sydania.news.Screens.launchHome;
import static com.sydania.news.Screens.launcher;
import static com.sydania.news.Screens.menu;
import static com.sydania.news.Screens.nextStarted;
import static com.sydania.news.Screens.rows;
import static com.sydania.news.Screens.show;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.AppConfigs;
import com.sydania.news.NewProcess;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.InboxActivity;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.activity.OnBoardingActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.push.impl.OneSignalPushServiceProvider;
import com.sydania.news.push.impl.UrbanAirshipProvider;
import com.sydania.news.session.UserSession;
import com.sydania.news.ui.PrefUtils;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSSubscriptionState;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.resources.ViewIds;
import stubs.server.PlatformService;

/**
 * Push from the app's start: registration with the config's provider and its tags, pushes opened
 * onto their screens, the Urban Airship inbox, and the carrying over of the old push settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "stubs.start")
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records the subscriptions the app posts, keyed by user id and topic path, as the first test
     * reads them back.
     */
    private final PlatformService platform = new PlatformService();
    @Rule
    public final NewProcess app = new NewProcess();

    @Before
    public void setUp() throws Exception {
        // Registered before each test so that the platform host answers the requests made during
        // launch.
        app.server.register(PlatformService.HOST, platform);
    }

    /** A push as Urban Airship broadcasts it to the app when it arrives. */
    private void receive(String messageId, String alert, long sentTime, String... extras) {
        // Builds the extras the Airship receiver reads: the rich push id (which becomes the inbox
        // message id), the alert text and the send time, followed by any extra key and value
        // pairs.
        Bundle push = new Bundle();
        push.putString(PushMessage.EXTRA_RICH_PUSH_ID, messageId);
        push.putString(PushMessage.EXTRA_ALERT, alert);
        // google.sent_time is the key under which FCM delivers a message's send time, in
        // milliseconds.
        push.putLong("google.sent_time", sentTime);
        // Extras are read in pairs, key then value. An odd count leaves the last key without a
        // value and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            push.putString(extras[i], extras[i + 1]);
        }
        // setPackage limits the broadcast to this app's receivers. Idling the main looper then
        // runs the receiver, so the notification exists when receive returns.
        context.sendBroadcast(new Intent(AirshipReceiver.ACTION_PUSH_RECEIVED).setPackage(context.getPackageName()).putExtras(push));
        ShadowLooper.idleMainLooper();
    }

    private static long time(int day, int hour, int minute) {
        // Only the day, hour and minute vary; the year and month are fixed, and the time is read
        // in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2025, Calendar.JUNE, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void launchRegistersWithTheConfigsUrbanAirshipAndTheChosenTags() throws Exception {
        // Two followed organizations; each id becomes an Airship tag of its own.
        PrefUtils.setPref("checked_organization", "1001,1003");
        // A saved tag list in which only entries with status true are wanted. Note that retired,
        // although true, is not among the expected tags, so a saved entry alone does not make it a
        // tag.
        PrefUtils.setPref("push_segmentation_tag_list", "[{\"tag\": \"atlanta-weather\", \"title\": \"Atlanta weather\", \"status\": true},"
                + " {\"tag\": \"atlanta-breaking\", \"title\": \"Atlanta breaking news\", \"status\": false},"
                + " {\"tag\": \"retired\", \"title\": \"Retired\", \"status\": true}]");
        openHome();

        assertTrue(PushManager.getInstance(context).getDefaultProvider() instanceof UrbanAirshipProvider);
        UAirship airship = UAirship.shared();
        assertEquals("demo-ua-key", airship.getAirshipConfigOptions().productionAppKey);
        assertTrue(airship.getPushManager().getUserNotificationsEnabled());
        // the home screen adds the selected location's severe weather tag and subscribes it
        assertEquals(new HashSet<>(Arrays.asList("frankly", "frankly-3.14.0-android", "1001", "1003", "atlanta-weather", "F30303")),
                airship.getPushManager().getTags());
        String user = UserSession.getInstance().getUser().getId();
        AppConfigs.await(() -> platform.subscriptions.containsKey(user + "/weather"));
        assertEquals("{\"topics\":[\"F30303\"]}", platform.subscriptions.get(user + "/weather").toString());
    }

    @Test
    public void openedNotificationLandsOnItsStoryAndADeepLinkOnItsScreen() throws Exception {
        FranklyNewsActivity home = openHome();
        receive("m1", "Storms on the way", time(2, 12, 40), "story_url", "https://api.storyfeed.example/feed/stories/302");
        // The second push carries Urban Airship's deep link action, ^d, with a full URL instead of
        // a story URL.
        receive("m2", "Weather", time(2, 12, 50), "com.urbanairship.actions", "{\"^d\": \"https://news.example/weather\"}");
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(2, shown.size());

        // Sending the content intent starts LauncherActivity. Only after the launcher and then
        // home are each set up does StoryActivity start, carrying the push's story URL as a
        // one-element array.
        shown.get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent launch = nextStarted();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        Robolectric.buildActivity(FranklyNewsActivity.class, nextStarted()).setup();
        Intent story = nextStarted();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        assertArrayEquals(new String[] {"https://api.storyfeed.example/feed/stories/302"}, story.getStringArrayExtra("arg_story_urls"));
        // Two messages arrived, and opening the first from its notification marks it read, leaving
        // one unread.
        assertEquals(1, UAirship.shared().getInbox().getUnreadCount());

        shown.get(1).contentIntent.send();
        ShadowLooper.idleMainLooper();
        launch = nextStarted();
        // The deep link's full URL is reduced to its path, which becomes the navigation route that
        // home turns into WeatherActivity.
        assertEquals("/weather", launch.getStringExtra("navigation_route"));
        Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        Robolectric.buildActivity(FranklyNewsActivity.class, nextStarted()).setup();
        assertEquals(WeatherActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void inboxListsStoriesNewestFirstUnderTheirDayAndOpensThem() {
        FranklyNewsActivity home = openHome();
        receive("m1", "Council votes", time(1, 18, 30), "story_url", "https://api.storyfeed.example/feed/stories/301");
        receive("m2", "Storms on the way", time(2, 12, 40), "story_url", "https://api.storyfeed.example/feed/stories/302");
        // This message carries an image instead of a story URL and was sent earlier on the same
        // day as m2.
        receive("m3", "Road closed downtown", time(2, 11, 5), "image_url", "https://img.news.example/road.jpg");
        RecyclerView menu = menu(home);
        // The menu row shows the unread count. Passing rows(menu) as the message makes a failure
        // print all menu rows.
        assertTrue(rows(menu).toString(), rows(menu).contains("INBOX | 3"));

        click(menu, "INBOX");
        InboxActivity inbox = show(InboxActivity.class, nextStarted());
        RecyclerView list = inbox.findViewById(ViewIds.frn_inbox_list);
        // Inbox rows fill in asynchronously, so the test waits until both day groups are present.
        // Expected layout: 0 the later day's header, 1 m2's story, 2 an empty row, 3 m3, 4 the
        // earlier day's header, 5 m1's story.
        AppConfigs.await(() -> rows(list).get(1).startsWith("Storms expected this afternoon")
                && rows(list).get(5).startsWith("City council approves the new transit plan"));
        List<String> rows = rows(list);
        assertEquals("Jun 2, 2025", rows.get(0));
        assertEquals("", rows.get(2));
        assertTrue(rows.get(3), rows.get(3).startsWith("Road closed downtown"));
        assertEquals("Jun 1, 2025", rows.get(4));

        // Opening a story from the inbox starts StoryActivity and marks it read. After idling, the
        // menu count drops from 3 to 2.
        click(list, "Storms expected this afternoon");
        Intent story = nextStarted();
        assertArrayEquals(new String[] {"https://api.storyfeed.example/feed/stories/302"}, story.getStringArrayExtra("arg_story_urls"));
        ShadowLooper.idleMainLooper();
        assertTrue(rows(menu).contains("INBOX | 2"));
    }

    @Test
    public void launchCarriesTheOldPushSettingsOver() {
        // Writes the old store's keys: push enabled, the tag list separated by semicolons, and a
        // per-tag flag set only for atlanta-weather.
        context.getSharedPreferences("PushNotificationsSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("SettingsManager.PushNotificationsEnabled", true)
                .putString("ua_tags_config", "atlanta-breaking;atlanta-weather")
                .putBoolean("PushNotificationsTagPrefix_atlanta-weather", true)
                .apply();
        launchHome();

        // Only atlanta-weather has its per-tag flag, so only it is carried over as a tag, and the
        // store's has_checked_raycom flag ends up set by the launch.
        assertTrue(UAirship.shared().getPushManager().getTags().contains("atlanta-weather"));
        assertFalse(UAirship.shared().getPushManager().getTags().contains("atlanta-breaking"));
        assertTrue(context.getSharedPreferences("PushNotificationsSettings", Context.MODE_PRIVATE).getBoolean("has_checked_raycom", false));
    }

    /** Opens a OneSignal notification with this data, as OneSignal hands it to the app's opened handler. */
    private static void openOneSignal(String additionalData) throws Exception {
        // OneSignal keeps its opened handler in a private static field, read reflectively;
        // get(null) works because the field is static.
        Field handler = OneSignal.class.getDeclaredField("notificationOpenedHandler");
        handler.setAccessible(true);
        // The JSONObject constructor of OSNotification is not public. The payload's custom field
        // is itself a JSON string whose i entry is the notification id and whose a entry holds the
        // additional data passed in.
        Constructor<OSNotification> notification = OSNotification.class.getDeclaredConstructor(JSONObject.class);
        notification.setAccessible(true);
        JSONObject payload = new JSONObject().put("alert", "News")
                .put("custom", new JSONObject().put("i", "n1").put("a", new JSONObject(additionalData)).toString());
        ((OneSignal.OSNotificationOpenedHandler) handler.get(null)).notificationOpened(new OSNotificationOpenedResult(
                notification.newInstance(payload), new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)));
    }

    /**
     * A push behaviour config that lists Urban Airship and OneSignal and makes OneSignal the
     * default. It offers two segmentation tags, of which only breaking is preselected. Later tests
     * reuse it as is or with breaking renamed.
     */
    private static final String ONE_SIGNAL = "{\"pushBehavior\": {\"defaultProvider\": \"oneSignal\", \"providers\": ["
            + "{\"name\": \"urbanAirship\", \"appKey\": \"k\"}, {\"name\": \"oneSignal\", \"appId\": \"00000000-0000-0000-0000-000000000001\"}],"
            + " \"pushSegmentationTags\": [{\"tag\": \"breaking\", \"title\": \"Breaking news\", \"selected\": true},"
            + " {\"tag\": \"sports\", \"title\": \"Sports\"}]}}";

    @Test
    public void oneSignalTakesTheConfigsTagsAndItsOpenedPushesGoThroughTheLauncher() throws Exception {
        PushManager manager = PushManager.getInstance(context);
        manager.configure(AppConfigs.use(ONE_SIGNAL).pushBehavior);
        assertTrue(manager.getDefaultProvider() instanceof OneSignalPushServiceProvider);
        // The default provider's category filter holds the preselected tags only, so sports, which
        // has no selected flag, is left out.
        assertEquals(Collections.singleton("breaking"), manager.getDefaultProvider().getCategoryFilter());

        // A story_url makes this a rich push, and the launcher intent carries the URL on.
        openOneSignal("{\"story_url\": \"https://api.storyfeed.example/feed/stories/302\", \"category\": \"Weather\"}");
        Intent launch = nextStarted();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("push_type_rich", launch.getStringExtra("push_type"));
        assertEquals("https://api.storyfeed.example/feed/stories/302", launch.getStringExtra("story_url"));

        // A route without a story URL makes a regular push, and the route's URL is cut down to its
        // path.
        openOneSignal("{\"route\": \"https://news.example/story/302\"}");
        launch = nextStarted();
        assertEquals("push_type_regular", launch.getStringExtra("push_type"));
        assertEquals("/story/302", launch.getStringExtra("navigation_route"));
    }

    /** OneSignal as the app asks it to delete tags, kept for the test. */
    @Implements(value = OneSignal.class, isInAndroidSdk = false)
    public static class ShadowOneSignalTags {
        /**
         * Collects every key passed to deleteTags, so the test can read which tags the app asked
         * OneSignal to drop.
         */
        static final Set<String> deleted = new HashSet<>();

        @Implementation
        protected static void deleteTags(Collection<String> keys) {
            deleted.addAll(keys);
        }
    }

    @Test
    @Config(instrumentedPackages = {"stubs.start", "com.onesignal"}, shadows = ShadowOneSignalTags.class)
    public void aTagTheNewConfigDropsIsDeletedFromOneSignal() throws Exception {
        // This test's Config also instruments com.onesignal and installs ShadowOneSignalTags, so
        // the static deleteTags call lands in the shadow.
        PushManager manager = PushManager.getInstance(context);
        manager.configure(AppConfigs.use(ONE_SIGNAL).pushBehavior);
        // the region's next config offers local news in place of breaking news
        manager.configure(AppConfigs.use(ONE_SIGNAL.replace("\"tag\": \"breaking\"", "\"tag\": \"local\"")).pushBehavior);

        // Reconfiguring compares the old and new tag sets. breaking, which the new config dropped,
        // is deleted from OneSignal, and the filter now holds only local.
        assertEquals(Collections.singleton("breaking"), ShadowOneSignalTags.deleted);
        assertEquals(Collections.singleton("local"), manager.getDefaultProvider().getCategoryFilter());
    }

    @Test
    public void providerNamesMatchWhateverTheirCase() throws Exception {
        // Provider names are written in mixed case here. The key and secret reaching Airship's
        // options show that the entry was matched anyway.
        PushManager.getInstance(context).configure(AppConfigs.use("{\"pushBehavior\": {\"defaultProvider\": \"UrbanAirship\","
                + " \"providers\": [{\"name\": \"UrbanAirship\", \"appKey\": \"key\", \"appSecret\": \"secret\", \"gcmSender\": \"1\"}]}}").pushBehavior);

        assertEquals("key", UAirship.shared().getAirshipConfigOptions().productionAppKey);
        assertEquals("secret", UAirship.shared().getAirshipConfigOptions().productionAppSecret);
    }

    @Test
    public void deepLinksThatAreOnlyAScreenNameOpenThatScreen() throws Exception {
        openHome();
        // A deep link made only of a screen name gets a leading slash to become the route, for an
        // Airship push here and a OneSignal open below.
        receive("m1", "Weather", time(2, 12, 50), "com.urbanairship.actions", "{\"^d\": \"weather\"}");
        shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals("/weather", nextStarted().getStringExtra("navigation_route"));

        PushManager.getInstance(context).configure(AppConfigs.use(ONE_SIGNAL).pushBehavior);
        openOneSignal("{\"route\": \"closings\"}");
        assertEquals("/closings", nextStarted().getStringExtra("navigation_route"));
    }

    @Test
    public void pushStateHoldsBeforeThePushServicesAreSetUp() throws Exception {
        // a push broadcast that wakes the app before its launch has set push up
        context.sendBroadcast(new Intent(AirshipReceiver.ACTION_PUSH_RECEIVED).setPackage(context.getPackageName()));
        // Idling runs the receiver on a broadcast with no extras, before any launch has set push
        // up; the test only needs this to finish without throwing.
        ShadowLooper.idleMainLooper();

        // OneSignal's tag filter asked for before any tag list was saved
        assertEquals(Collections.emptySet(), new OneSignalPushServiceProvider().getCategoryFilter());

        // a tag switched before any tag list was saved
        CategoryFilterStore.updateCategoryFilterStatusInSharedPreference("breaking", true);
        // Switching a tag while no list is saved leaves an empty JSON array stored rather than a
        // list with that tag.
        assertEquals("[]", PrefUtils.getPref("push_segmentation_tag_list", ""));

        // OneSignal's subscription states carry no user id or push token until it has registered
        PushManager manager = PushManager.getInstance(context);
        manager.configure(AppConfigs.use(ONE_SIGNAL).pushBehavior);
        // OSSubscriptionState's two-boolean constructor is not public, so the before and after
        // states are built reflectively.
        Constructor<OSSubscriptionState> state = OSSubscriptionState.class.getDeclaredConstructor(boolean.class, boolean.class);
        state.setAccessible(true);
        OneSignalPushServiceProvider oneSignal = (OneSignalPushServiceProvider) manager.getDefaultProvider();
        oneSignal.onOSSubscriptionChanged(new OSSubscriptionStateChanges(state.newInstance(true, false), state.newInstance(false, false)));
        // Neither state carries a user id, so after the change the registration id is the empty
        // string.
        assertEquals("", oneSignal.getPushRegistrationId());
    }

    @Test
    public void onboardingShownAgainKeepsTheTagsChosenBefore() {
        // Onboarding runs twice, each time from a new launcher. A tag chosen in the first run must
        // survive the second, in which no tag is clicked.
        for (int run = 0; run < 2; run++) {
            Robolectric.buildActivity(LauncherActivity.class, launcher()).setup();
            OnBoardingActivity onBoarding = show(OnBoardingActivity.class, nextStarted());
            // The second child of the regions layout is Denver. It is clicked only when not yet
            // selected, so a run that finds it selected leaves it as it is.
            View denver = ((ViewGroup) onBoarding.findViewById(ViewIds.layout_regions)).getChildAt(1);
            if (!denver.isSelected()) {
                denver.performClick();
            }
            onBoarding.findViewById(ViewIds.button_start_reading).performClick();
            ShadowLooper.idleMainLooper();
            ViewGroup tags = onBoarding.findViewById(ViewIds.layout_push_tags);
            if (run == 0) {
                // the first time: Denver breaking news; the user leaves before the closings step
                tags.getChildAt(2).performClick();
            }
            // Registering for push saves the tag list, which after the second run must still mark
            // denver-breaking true.
            onBoarding.findViewById(ViewIds.button_register_push).performClick();
            ShadowLooper.idleMainLooper();
        }

        assertTrue(PrefUtils.getPref("push_segmentation_tag_list", "").contains(
                "{\"tag\":\"denver-breaking\",\"title\":\"Denver breaking news\",\"status\":true"));
    }
}
