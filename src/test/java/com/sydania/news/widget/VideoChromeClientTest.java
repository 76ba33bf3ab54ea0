/*
 * Checks under Robolectric that VideoChromeClient moves a page's custom view into a separate video
 * layout and back. Showing the view marks the web view full screen, hides the page and reports a
 * toggle. A back press then undoes each of these, runs the page's hide callback and reports the
 * second toggle.
 */
package com.sydania.news.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A page's video goes full screen in the video layout and back with the back key. */
@RunWith(RobolectricTestRunner.class)
public class VideoChromeClientTest {

    @Test
    public void videoGoesFullScreenAndBackPressLeavesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        FrameLayout videoLayout = new FrameLayout(activity);
        VideoEnabledWebView webView = new VideoEnabledWebView(activity);
        VideoChromeClient client = new VideoChromeClient(page, videoLayout, null, webView);
        webView.setWebChromeClient(client);
        List<Boolean> toggles = new ArrayList<>();
        client.setOnToggledFullscreen(toggles::add);
        // A one-element array, so the lambda below can set the flag while the local stays
        // effectively final.
        boolean[] hidden = new boolean[1];
        View video = new FrameLayout(activity);

        // With no custom view shown, back isn't consumed, and the last assertion shows it reports
        // no toggle either.
        assertFalse(client.onBackPressed());
        client.onShowCustomView(video, () -> hidden[0] = true);

        assertTrue(webView.isVideoFullscreen());
        assertEquals(video, videoLayout.getChildAt(0));
        assertEquals(View.INVISIBLE, page.getVisibility());

        // Back is consumed only while a video is full screen, and leaving full screen must also
        // run the callback handed to onShowCustomView.
        assertTrue(client.onBackPressed());
        assertFalse(webView.isVideoFullscreen());
        assertEquals(0, videoLayout.getChildCount());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(hidden[0]);
        assertEquals(List.of(true, false), toggles);
    }
}
