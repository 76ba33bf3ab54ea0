/*
 * Wraps ExoPlayer's PlayerControlView so that each play or pause sent through its control
 * dispatcher is first reported to AnalyticsTracker. The report uses the title last given to
 * setAnalyticsVideoTitle, and then the default dispatcher carries the request out.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sydania.news.analytics.AnalyticsTracker;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;

/**
 * The playback controls of a clip in {@link FranklyVideoView}: ExoPlayer's control view, whose play
 * and pause buttons also report to analytics under the clip's title.
 */
public class FranklyPlaybackControlView extends PlayerControlView {

    /**
     * Null until setAnalyticsVideoTitle is called, and events are reported with a null title until
     * then.
     */
    private String analyticsVideoTitle;

    public FranklyPlaybackControlView(Context context) {
        this(context, null);
    }

    public FranklyPlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FranklyPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setControlDispatcher(new DefaultControlDispatcher() {
            @Override
            public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
                // True is a play request and false a pause. The report is made before the player
                // changes, and the default dispatcher's result is returned unchanged.
                if (playWhenReady) {
                    AnalyticsTracker.instance.trackVideoPlay(analyticsVideoTitle);
                } else {
                    AnalyticsTracker.instance.trackVideoPause(analyticsVideoTitle);
                }
                return super.dispatchSetPlayWhenReady(player, playWhenReady);
            }
        });
    }

    public void setAnalyticsVideoTitle(String analyticsVideoTitle) {
        this.analyticsVideoTitle = analyticsVideoTitle;
    }
}
