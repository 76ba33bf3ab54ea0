package com.sydania.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydania.news.AppConfigs;
import com.sydania.news.ServerRule;
import com.sydania.news.user.LiveStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.PlatformService;
import stubs.server.VideoService;

/** A live stream asked of the news platform for the affiliate, at the URL the configs name, then checked on the video CDN. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamUtilsTest {

    private static final String LIVE_STREAM = "https://platform.newsvendor.example/api/livestream";

    @Rule
    public final ServerRule standIn = new ServerRule(server -> server.register(PlatformService.HOST, new PlatformService()));

    /**
     * The stream is asked for by the affiliate id in the customer config, so changing it changes
     * the answer.
     */
    private static void affiliate(String id) throws Exception {
        AppConfigs.use("{\"customer\": {\"id\": \"sydania\", \"affiliateId\": \"" + id + "\"}}");
    }

    @Test
    public void liveStreamIsFetchedForTheAffiliate() throws Exception {
        // The stream's URL is checked on this host. Without it, no stream is returned.
        standIn.server.register("video.example", new VideoService());
        affiliate("WXYZ");
        LiveStream stream = LiveStreamUtils.getLiveStream(LIVE_STREAM);

        assertEquals("https://video.example/clip.m3u8", stream.streamUri);
        assertTrue(stream.isLive);
    }

    @Test
    public void noStreamWhenThePlatformHasNoneOrItsUrlIsDown() throws Exception {
        // The platform has no stream for this affiliate.
        affiliate("ABCD");
        assertNull(LiveStreamUtils.getLiveStream(LIVE_STREAM));
        // the affiliate's stream, with no video CDN to answer its URL
        affiliate("WXYZ");
        // The platform names a stream here, but its URL does not answer, so the result is still
        // null.
        assertNull(LiveStreamUtils.getLiveStream(LIVE_STREAM));
    }
}
