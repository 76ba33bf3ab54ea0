package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.gson.Gson;
import com.sydania.news.AppConfigs;
import com.sydania.news.ServerRule;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.FranklyPlaybackControlView;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.FranklyVideoView.VideoWrapper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Set;

import app.resources.ViewIds;
import stubs.server.VideoService;

/** The full-screen player: a clip through ExoPlayer from the video CDN, and its pre-roll through IMA. */
@RunWith(RobolectricTestRunner.class)
public class FranklyVideoActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final ServerRule standIn = new ServerRule(server -> server.register("video.example", new VideoService()));

    @Before
    public void setUp() throws Exception {
        AppConfigs.use("{\"customer\": {\"id\": \"sydania\"}, \"tracking\": {\"googleTrackingId\": \"UA-PARTNER-1\"},"
                + " \"advertising\": {\"videoAds\": [{\"adSplit\": 100, \"vastUrl\": \"https://vast.example/gampad/ads?iu=/6499/{AD_TARGET}\"}]}}");
        AppConfigs.startAnalytics();
    }

    @Test
    public void clipPlaysWithItsCaptionTrackAndTheScreenViewIsTracked() {
        FranklyVideoActivity activity = Robolectric.buildActivity(FranklyVideoActivity.class,
                FranklyVideoActivity.newIntent(context, clip("https://video.example/clip.m3u8", 0), null, "story", null, true)).setup().get();

        AppConfigs.awaitHit("&t", "screenview", "&cd", "video/Harbour fireworks", "&tid", "UA-PARTNER-1");
        FranklyPlaybackControlView controls = activity.findViewById(ViewIds.control);
        Player player = controls.getPlayer();
        assertNotNull(player);
        AppConfigs.await(() -> player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_ENDED);

        TrackGroupArray groups = player.getCurrentTrackGroups();
        assertEquals(2, groups.length);
        assertEquals("audio/mpeg", groups.get(0).getFormat(0).sampleMimeType);
        assertEquals("application/ttml+xml", groups.get(1).getFormat(0).sampleMimeType);
        assertEquals("en", groups.get(1).getFormat(0).language);
        TextView duration = controls.findViewById(com.google.android.exoplayer2.ui.R.id.exo_duration);
        assertEquals("00:02", duration.getText().toString());
        AppConfigs.await(() -> GoogleAnalytics.getInstance(context).getHits().stream().anyMatch(hit ->
                "Harbour fireworks".equals(hit.get("&el")) && hit.get("&ea").startsWith("progress_")));
    }

    @Test
    public void preRollRequestReachesImaWithTheConfiguredVastUrl() throws Exception {
        Section section = new Gson().fromJson("{\"title\": \"News\", \"layoutType\": \"list\"}", Section.class);
        FranklyVideoActivity activity = Robolectric.buildActivity(FranklyVideoActivity.class,
                FranklyVideoActivity.newIntent(context, clip("https://video.example/clip.webm", 1), section, "story", "news/local", false)).setup().get();

        FranklyVideoView video = activity.findViewById(ViewIds.frn_video_view);
        assertEquals(1, video.getPlayerState());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.frn_progress_bar_loading).getVisibility());
        AdsLoader loader = (AdsLoader) field(field(video, "adsLoader"), "adsLoader");
        String[] request = new String[1];
        // IMA queues the request on its own time
        AppConfigs.await(() -> !(request[0] = imaRequestUnchecked(loader)).equals("no request"));
        assertTrue(request[0], request[0].contains("adTagUrl=" + standIn.server.baseUrl()
                + "/vast.example/gampad/ads?iu=/6499/news/local&correlator="));
    }

    /** A clip as FranklyVideoActivity gets it, parcelled: HLS (type 0) or progressive (1), with TTML captions. */
    private static VideoWrapper clip(String url, int type) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString("Harbour fireworks");
        parcel.writeString(url);
        parcel.writeInt(type);
        parcel.writeString(null);
        parcel.writeLong(0L);
        parcel.writeInt(0);
        parcel.writeInt(0);
        parcel.writeInt(4711);
        parcel.writeInt(0);
        parcel.writeInt(0);
        parcel.writeString("https://video.example/clip.ttml");
        parcel.writeString(url);
        parcel.setDataPosition(0);
        VideoWrapper wrapper = VideoWrapper.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return wrapper;
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String imaRequestUnchecked(Object loader) {
        try {
            return imaRequest(loader);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** The ads request IMA holds for its SDK, found among the loader's own objects. */
    private static String imaRequest(Object loader) throws IllegalAccessException {
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Deque<Object> todo = new java.util.LinkedList<>(Collections.singleton(loader));
        while (!todo.isEmpty()) {
            Object next = todo.pop();
            if (next == null || !seen.add(next)) {
                continue;
            }
            if (next instanceof java.util.Map) {
                todo.addAll(((java.util.Map<?, ?>) next).values());
                continue;
            }
            if (next instanceof Iterable) {
                for (Object item : (Iterable<?>) next) {
                    todo.push(item);
                }
                continue;
            }
            if (!next.getClass().getName().startsWith("com.google.ads.interactivemedia")) {
                continue;
            }
            String text;
            try {
                text = next.toString();
            } catch (RuntimeException e) {
                text = "";
            }
            if (text.contains("type=requestAds")) {
                return text;
            }
            for (Class<?> type = next.getClass(); type.getName().startsWith("com.google.ads.interactivemedia"); type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!field.getType().isPrimitive() && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        todo.push(field.get(next));
                    }
                }
            }
        }
        return "no request";
    }
}
