/*
 * Tests the in-app web screen and the link hand-off screen under Robolectric. open() builds a
 * WebActivity from its newInstance intent with a title, a link and false, and runs it through
 * setup; the tests then read the WebView's shadow for the last loaded URL or data, and call its
 * Chrome and WebView clients directly, acting as the page. LinkActivity is set up with a link and
 * checked by the intent it starts and by whether it finishes. setUp loads a config holding only an
 * app id before each test.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.sydania.news.appconfig.TestAppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ViewIds;

/** Pages the app shows itself (WebActivity) or hands to other apps (LinkActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * A plain https page, loaded by URL rather than wrapped in an image page.
     */
    private static final String PAGE = "https://news.example/traffic-cams";

    @Before
    public void setUp() throws Exception {
        TestAppConfig.load("{\"customer\": {\"appId\": \"news\"}}");
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so lifecycle work has run when
     * the controller comes back.
     */
    private static ActivityController<WebActivity> open(String link) {
        return Robolectric.buildActivity(WebActivity.class,
                WebActivity.newInstance(RuntimeEnvironment.getApplication(), "Traffic cams", link, false)).setup();
    }

    private static WebView webView(WebActivity screen) {
        return screen.findViewById(ViewIds.webView);
    }

    @Test
    public void webScreenLoadsThePageAsksBeforeLocatingAndHandsNativeLinksOn() {
        WebActivity screen = open(PAGE).get();
        WebView web = webView(screen);
        // The page is loaded by URL with JavaScript on, and the title given to newInstance is
        // shown in the action bar.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("Traffic cams", screen.getSupportActionBar().getTitle().toString());

        // the page asks for the location: the reader is asked first
        boolean[] allowed = new boolean[1];
        // Calls the Chrome client as the WebView would when the page asks for location; the
        // callback records the allow flag the screen passes on.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://news.example",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        allowed[0] = allow;
                    }
                });
        // The screen shows a dialog rather than answering at once, and its message names the
        // origin.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Allow https://news.example to access your location?", shadowOf(prompt).getMessage().toString());
        // Idling after the positive click lets the answer reach the callback, which must report
        // allowed.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(allowed[0]);

        // web links stay in the page, a mail link goes to the mail app
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/other"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:tips@news.example"));
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:tips@news.example"), mail.getData());
    }

    @Test
    public void anImageLinkIsShownInAPageOfItsOwn() {
        // The image link is not loaded directly: the WebView gets generated HTML through
        // loadDataWithBaseURL, holding an img tag for it.
        WebView web = webView(open("https://img.news.example/radar-loop.gif").get());

        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
                .contains("<img src=\"https://img.news.example/radar-loop.gif\""));
    }

    @Test
    public void pageIsLoadedAgainOnRefreshAndOnReturnUntilItHasFinished() {
        ActivityController<WebActivity> controller = open(PAGE);
        WebView web = webView(controller.get());

        // Loading about:blank first makes any later load of PAGE visible as the last loaded URL.
        web.loadUrl("about:blank");
        shadowOf(controller.get()).clickMenuItem(ViewIds.action_refresh);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // not finished yet: the reader coming back gets it anew
        web.loadUrl("about:blank");
        // Pausing then resuming before onPageFinished loads the page again.
        controller.pause().resume();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // finished: it stays for 300 s
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        // The resume follows at once, well inside that window, so no reload happens and
        // about:blank stays.
        web.loadUrl("about:blank");
        controller.pause().resume();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aRecreatedWebScreenHoldsOnePage() {
        // recreate() destroys and rebuilds the activity; the container must then hold one child,
        // not the old WebView plus a new one.
        WebActivity screen = open(PAGE).recreate().get();

        assertEquals(1, ((ViewGroup) screen.findViewById(ViewIds.frn_layout_container)).getChildCount());
    }

    @Test
    public void linkScreenHandsAPlaceToTheMapsAppAndCloses() {
        // The link uses an upper-case GEO scheme, yet the started intent's data equals the
        // lower-case geo URI, so the scheme is lower-cased before the hand-off.
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class, LinkActivity.newInstance(
                RuntimeEnvironment.getApplication(), "Our studio", "GEO:33.749,-84.388")).setup().get();

        Intent maps = shadowOf(link).getNextStartedActivity();
        assertEquals(Uri.parse("geo:33.749,-84.388"), maps.getData());
        // Both NEW_TASK and CLEAR_TASK must be set; other flags may be present, hence the mask.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                maps.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The link screen finishes itself once the intent is handed on.
        assertTrue(link.isFinishing());

        // a script link is handed to nothing
        LinkActivity script = Robolectric.buildActivity(LinkActivity.class, LinkActivity.newInstance(
                RuntimeEnvironment.getApplication(), "Script", "javascript:alert(1)")).setup().get();
        // getNextStartedActivity gives null here because setup started no activity at all.
        assertNull(shadowOf(script).getNextStartedActivity());
    }
}
