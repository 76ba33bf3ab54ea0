package com.sydania.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydania.news.AppConfigs;
import com.sydania.news.ServerRule;
import com.sydania.news.user.LiveStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LiveStreamService;
import stubs.server.VideoService;

/** A live stream asked of the live stream service for the affiliate, then checked on the video CDN. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamUtilsTest {

    @Rule
    public final ServerRule standIn = new ServerRule(server -> server.register("live.newsvendor.example", new LiveStreamService())
            .register("video.example", new VideoService()));

    @Before
    public void setUp() throws Exception {
        AppConfigs.use("{\"customer\": {\"id\": \"sydania\", \"affiliateId\": \"wxyz\"}}");
    }

    @Test
    public void liveStreamIsFetchedForTheAffiliate() {
        LiveStream stream = LiveStreamUtils.getLiveStream("https://live.newsvendor.example/livestream/newscast");

        assertEquals("https://video.example/clip.m3u8", stream.streamUri);
        assertTrue(stream.isLive);
    }

    @Test
    public void noStreamWhenTheServiceHasNoneOrItsUrlIsDown() {
        assertNull(LiveStreamUtils.getLiveStream("https://live.newsvendor.example/livestream/traffic"));
        assertNull(LiveStreamUtils.getLiveStream("https://live.newsvendor.example/livestream/weather-cam"));
    }
}
