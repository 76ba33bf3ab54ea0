/*
 * Drives video playback from app start in Robolectric, along two routes. One opens home and finds
 * the video block in its dashboard list. The other starts the launcher with a push intent whose
 * path names a clip, then follows the started intents through home to the video screen. Each step
 * waits with AppConfigs.await, either on the view's player state or on the ExoPlayer read from the
 * playback control view, because loading and playback finish asynchronously. Each test gets a
 * fresh app start from the NewProcess rule, so config, ad requests and Analytics hits do not carry
 * over between tests.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.sydania.news.AppConfigs;
import com.sydania.news.NewProcess;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.widget.FranklyPlaybackControlView;
import com.sydania.news.widget.FranklyVideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.resources.ViewIds;
import stubs.ima.PlaceholderVideoAds;

/**
 * Video as the app plays it from its start: home's video block after its pre-roll (through IMA) and
 * its full-screen player, and clips that pushes open, through ExoPlayer from the video CDN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "stubs.start")
public class FranklyVideoActivityTest {

    /**
     * Application context, used to build the launcher intent and to read the Analytics hits
     * recorded for the clip.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final NewProcess app = new NewProcess();

    /** Opens the clip a push names, through the launcher and home. */
    private FranklyVideoActivity openClip(String id) {
        // The user is marked as not new before launching, so the launcher treats this as a later
        // run and opens home rather than onboarding.
        PrefUtils.setPref("new_user", false);
        // The push path is built from the id, so openClip("401") asks for "/clip/401"; the other
        // arguments are passed through as they stand.
        Robolectric.buildActivity(LauncherActivity.class,
                LauncherActivity.newIntent(context, true, 3, "push_type_regular", "/clip/" + id, null)).setup();
        // Order matters: each nextStarted call takes the next started intent, so home must be
        // taken and shown first, and only then is the screen it opens for the push the video
        // activity.
        Screens.show(FranklyNewsActivity.class, Screens.nextStarted());
        return Screens.show(FranklyVideoActivity.class, Screens.nextStarted());
    }

    /**
     * The player comes from the control view, so assertions check the media item the player
     * actually loaded rather than what the view reports.
     */
    private static Player player(FranklyVideoActivity activity) {
        return ((FranklyPlaybackControlView) activity.findViewById(ViewIds.control)).getPlayer();
    }

    @Test
    public void videoBlockPlaysItsClipAfterThePreRollAndGoesOnFullScreen() {
        FranklyNewsActivity home = Screens.openHome();
        RecyclerView dashboard = Screens.listOnPage(home, R.id.frn_section_recycler_view);
        FranklyVideoView video = Screens.rowView(dashboard, FranklyVideoView.class);

        // the placeholder pre-roll plays first, asked for with the config's VAST URL
        AppConfigs.await(() -> video.getPlayerState() == 5);
        // The most recent ad tag recorded is the one checked; it is also passed as the assertion
        // message, so a failure prints the full URL.
        String adTag = PlaceholderVideoAds.AD_TAG_URLS.get(PlaceholderVideoAds.AD_TAG_URLS.size() - 1);
        // Only the prefix is compared, because the correlator value after it changes from request
        // to request; the base URL shows the request was routed to the test server.
        assertTrue(adTag, adTag.startsWith(app.server.baseUrl() + "/vast.example/gampad/ads?iu=/6499/home&correlator="));
        // then the clip, muted, from its first frame
        AppConfigs.await(() -> video.getPlayerState() == 2);

        video.findViewById(ViewIds.frn_fullscreen_button).performClick();
        FranklyVideoActivity fullScreen = Screens.show(FranklyVideoActivity.class, Screens.nextStarted());
        FranklyVideoView fullScreenVideo = fullScreen.findViewById(ViewIds.frn_video_view);
        // The full-screen activity has its own video view and player, so the wait is on that
        // view's state, not the dashboard's.
        AppConfigs.await(() -> fullScreenVideo.getPlayerState() == 4);
        assertEquals("https://video.example/clip.m3u8",
                player(fullScreen).getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void videoBlockReleasedOnPauseStillGoesFullScreen() {
        FranklyNewsActivity home = Screens.openHome();
        RecyclerView dashboard = Screens.listOnPage(home, R.id.frn_section_recycler_view);
        FranklyVideoView video = Screens.rowView(dashboard, FranklyVideoView.class);
        AppConfigs.await(() -> video.getPlayerState() == 2);

        // the dashboard releases its player when it pauses; the full-screen control stays
        video.release();
        video.findViewById(ViewIds.frn_fullscreen_button).performClick();
        // Only the started component is checked; the activity is not shown.
        assertEquals(FranklyVideoActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void clipPlaysWithCaptionsTheCcControlTogglesAndIsTracked() {
        FranklyVideoActivity activity = openClip("401");
        FranklyVideoView video = activity.findViewById(ViewIds.frn_video_view);
        Player player = player(activity);
        // A one-element array lets the text-output lambda store a value that the await below can
        // read.
        String[] caption = new String[1];
        ((SimpleExoPlayer) player).addTextOutput((List<Cue> cues) -> caption[0] = cues.isEmpty() ? caption[0] : cues.get(0).text.toString());
        AppConfigs.await(() -> video.getPlayerState() == 4);
        // the clip's TTML captions reach the player, and the CC control shows and hides them
        AppConfigs.await(() -> "First caption of the sample clip".equals(caption[0]));
        View cc = activity.findViewById(ViewIds.frn_caption_button);
        View subtitles = activity.findViewById(ViewIds.exo_subtitles);
        assertEquals(View.VISIBLE, cc.getVisibility());
        // The starting visibility is read rather than assumed, so the two clicks are checked as a
        // toggle away from whatever the default is and back.
        boolean shown = subtitles.getVisibility() == View.VISIBLE;
        cc.performClick();
        assertEquals(!shown, subtitles.getVisibility() == View.VISIBLE);
        cc.performClick();
        assertEquals(shown, subtitles.getVisibility() == View.VISIBLE);

        AppConfigs.awaitHit("&t", "screenview", "&cd", "video/Video: storm clouds over downtown");
        // All recorded hits are scanned for an event labelled with the clip's title whose action
        // starts with "progress_".
        AppConfigs.await(() -> GoogleAnalytics.getInstance(context).getHits().stream().anyMatch(hit ->
                "Video: storm clouds over downtown".equals(hit.get("&el")) && hit.get("&ea").startsWith("progress_")));
    }

    @Test
    public void clipWhoseStreamFailsPlaysItsFallback() {
        FranklyVideoActivity activity = openClip("402");
        FranklyVideoView video = activity.findViewById(ViewIds.frn_video_view);

        // the clip's stream is gone from the CDN: its MP4 plays instead
        AppConfigs.await(() -> video.getPlayerState() == 4);
        // The player's current item is the MP4, which shows it switched away from the stream that
        // failed.
        assertEquals("https://video.example/clip.mp4", player(activity).getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
