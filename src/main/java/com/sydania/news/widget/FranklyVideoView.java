/*
 * Plays one video clip or live stream with ExoPlayer inside a FrameLayout, optionally preceded by
 * a VAST pre-roll ad that the ad SDK plays on the same player through the VideoAdPlayer adapter.
 * Callers run initialize (or resume). It sizes the layout, builds the player lazily, and then
 * either requests an ad, leaving the view in loading state 1, or prepares the HLS or progressive
 * content source. resumeContentAfterAdPlayback re-enters initialize with ads skipped. An integer
 * playerState, changed only through updatePlayerState, drives which overlays show and gates taps,
 * error handling, progress tracking and first-frame analytics. VideoWrapper carries the clip's
 * URLs, its resume point and a bitmask of reported progress tenths, and is parcelable so a
 * fullscreen activity can continue from the same place; a weakly held PlayerManager is told when
 * this view starts playing and when a finished clip's timestamp should be dropped.
 */
package com.sydania.news.widget;

import static com.sydania.news.analytics.AnalyticsTracker.instance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.sydania.news.activity.BaseActivity;
import com.sydania.news.activity.FranklyVideoActivity;
import com.sydania.news.facebook.AdNetworkProvider;
import com.sydania.news.videoads.VideoAdPlayerController;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.platform.Platform;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.content.model.VideoClip;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Section;
import com.sydania.news.ui.AdTargetHelper;
import com.sydania.news.ui.CaptionUtils;
import com.sydania.news.ui.CommonUtils;
import com.sydania.news.ui.DisplayUtils;
import com.sydania.news.ui.NetworkUtils;
import com.sydania.news.network.ServerOverride;
import com.sydania.news.user.LiveStream;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.ResolvingDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import app.resources.LayoutIds;
import app.resources.ResString;
import app.resources.ViewIds;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class FranklyVideoView extends FrameLayout
        implements VideoListener,
        Player.EventListener,
        TextOutput{

    /**
     * One bandwidth meter shared by every instance and passed both to the player builder and to
     * each data source factory, so estimates gathered while one view loads carry over to the next
     * view's adaptive track choices.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Passed with ad requests and kept so the play button can re-run initialize with the same
     * arguments.
     */
    private String contentId;

    /**
     * Origin label sent with open events and put into the fullscreen activity intent; kept across
     * re-initializations started from the play button.
     */
    private String sourceName;
    private View pauseButton;
    private View playButton;
    private View muteButton;
    private Picasso imageLoader;
    private ImageView placeholderImage;
    private FranklyPlaybackControlView playbackControlView;
    private View muteLabel;
    private View liveLabel;
    private View loadingView;
    private SurfaceView surfaceView;
    private FrameLayout rootLayout;
    private View captionButton;
    private View fullscreenButton;
    /**
     * Posts and cancels the delayed hide of the pause overlay; initialize recreates it if it is
     * ever null.
     */
    private Handler handler = new Handler();

    /**
     * Current clip or stream; most click and touch handlers dereference it, so initialize must
     * have run before any of them fires.
     */
    private VideoWrapper videoWrapper;
    private Section section;
    private String videoTitle;

    /**
     * Created lazily in initialize and set back to null by releasePlayer, so a released view
     * builds a fresh player and track selector on its next initialize.
     */
    private SimpleExoPlayer player;

    private DefaultTrackSelector trackSelector;

    /**
     * Source most recently prepared on the player: content (HLS, HLS merged with TTML captions, or
     * progressive), the fallback source after an error, or the current ad's progressive source.
     */
    private MediaSource mediaSource;
    /**
     * Assigned only when initialize decides to request a pre-roll; abortAdCalls does nothing while
     * it is null.
     */
    private VideoAdPlayerController adsLoader;
    private VideoAdPlayer videoAdPlayer;
    /**
     * The ad most recently handed over by loadAd; passed back to every registered callback when
     * that ad ends or fails.
     */
    private AdMediaInfo adMediaInfo;

    /**
     * Built in initializeAds together with videoAdPlayer; both stay null until that method runs.
     */
    private ContentProgressProvider contentProgressProvider;

    /**
     * Held weakly so this view does not keep its manager alive; every use checks both the
     * reference and its target for null.
     */
    private WeakReference<PlayerManager> playerManagerRef;

    /**
     * Hides the pause overlay; scheduled 2500 ms after the overlay is shown and cancelled whenever
     * its visibility changes again.
     */
    private Runnable hidePauseRunnable = new Runnable() {
        @Override
        public void run() {
            setPauseVisibility(true);
        }
    };

    private String userAgent;
    /**
     * Set once setupCaptions finds a text renderer; decides whether the caption button comes back
     * when overlays reappear.
     */
    private boolean captionsAvailable = false;
    /**
     * Makes the open event report "tap" instead of "autoplay"; set by the play button or by
     * setStartPlayByTap.
     */
    private boolean startedByTap = false;

    /**
     * Callbacks registered by the ad SDK through the VideoAdPlayer adapter; each is notified when
     * an ad ends or fails.
     */
    private List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<>();

    /**
     * Once true, initialize stops requesting a pre-roll; set when an ad ends with at least one
     * callback registered, or from outside through setSeenAd.
     */
    private boolean adSeen = false;
    /**
     * Starts at -1, which no case of updatePlayerState handles, so a fresh view counts as neither
     * playing nor loading until initialize sets a state.
     */
    private int playerState = -1;

    /**
     * True after the pause button is pressed; while set, a tap on a playing stream does not bring
     * the pause overlay back.
     */
    private boolean userPaused = false;
    private boolean muted = false;
    /**
     * Holds the playWhenReady given to initialize; onRenderedFirstFrame reads it to choose a
     * playing or stopped state, and resumeContentAfterAdPlayback passes it on.
     */
    private boolean autoPlay = false;
    /**
     * When true, initialize skips the pre-roll; the play button re-uses the stored value.
     */
    private boolean skipAd = true;
    /**
     * Position where content last ended, or -1; getTimestamp compares against it so a finished
     * clip reports position 0.
     */
    private long pausedPosition = -1;

    /**
     * 0 selects the inline layouts in updateLayout; 1 and 2 select the other branches, and 2 also
     * asks the activity for fragment fullscreen on a black background. Changed by initialize,
     * onConfigurationChanged and the fullscreen button.
     */
    private int fullscreenStatus = 0;
    // 1: the fullscreen button opens FranklyVideoActivity, 2: it toggles fullscreen in place
    private int fullscreenMode = 0;

    /**
     * A single runnable reused for every tracking loop, so one removeCallbacks in
     * stopProgressTracking cancels any pending tick.
     */
    private final ProgressTracker progressTracker = new ProgressTracker();
    /**
     * Set only when the fullscreen button should open the activity; reEnableFullscreenButton uses
     * its presence to pick which mode to restore.
     */
    private Fragment fragment;

    public FranklyVideoView(Context context) {
        this(context, null);
    }

    public FranklyVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and wires the pause, play and mute buttons; the player
     * itself is not created until initialize.
     */
    public FranklyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(LayoutIds.frn_view_video, this);

        imageLoader = Picasso.with(getContext());
        rootLayout = (FrameLayout) findViewById(ViewIds.frn_layout_root);
        surfaceView = (SurfaceView) findViewById(ViewIds.frn_view_surface);
        pauseButton = findViewById(ViewIds.frn_pause_button);
        pauseButton.setContentDescription(getResources().getString(ResString.frn_pause));
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the pause as user-driven. playerState is left unchanged, so the play
                // button's state 4 branch can resume without preparing the source again.
                userPaused = true;
                setPauseVisibility(false);
                playButton.setVisibility(View.VISIBLE);
                pausePlayer();

                if(videoWrapper.isLive()){
                    instance.trackLiveFeedPause();
                } else {
                    instance.trackVideoPause(videoTitle);
                }
            }
        });

        playButton = findViewById(ViewIds.frn_play_button);
        playButton.setContentDescription(getResources().getString(ResString.frn_play));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 4 or 5 the player is already prepared, so only playback resumes. Any
                // other state re-runs initialize unmuted with playback requested, which may
                // request an ad first.
                if ((playerState == 4) || (playerState == 5)){
                    userPaused = false;
                    playButton.setVisibility(View.GONE);
                    setPauseVisibility(false);
                    play();
                } else {
                    initialize(videoWrapper, section, fullscreenStatus, true, false, skipAd, sourceName, contentId);
                    // The control bar is shown for clips unless initialize left the view in state
                    // 1, as it does while a pre-roll request is pending.
                    if (!videoWrapper.isStream() && playerState != 1)
                        playbackControlView.show();
                }

                // Tells the manager this view is now playing; the manager may be unset or already
                // collected.
                if (playerManagerRef != null) {
                    PlayerManager playerManager = playerManagerRef.get();
                    if(playerManager != null)
                        playerManager.notifyPlayersWhichCurrentlyPlaying(FranklyVideoView.this);
                }

                if (videoWrapper.isLive()) {
                    instance.trackLiveFeedPlay();
                } else {
                    instance.trackVideoPlay(videoTitle);
                }
                // Set after initialize has run, so the open event for this tap, sent later from
                // onRenderedFirstFrame, reports "tap".
                startedByTap = true;
            }
        });
        muteButton = findViewById(ViewIds.frn_mute_button);
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker tracker = instance;
                boolean isLive = videoWrapper.isLive();
                // The event is chosen before toggling: when muted, this tap will unmute, so a
                // volume event is recorded; otherwise a mute event.
                if (muted){
                    if(isLive){
                        tracker.trackLiveFeedVolume();
                    } else {
                        tracker.trackVideoVolume(videoTitle);
                    }
                } else {
                    if(isLive){
                        tracker.trackLiveFeedMute();
                    } else {
                        tracker.trackVideoMute(videoTitle);
                    }
                }
                toggleMute();
            }
        });
        playbackControlView = (FranklyPlaybackControlView) findViewById(ViewIds.control);
        muteLabel = findViewById(ViewIds.frn_text_mute);
        liveLabel = findViewById(ViewIds.frn_text_live);
        loadingView = findViewById(ViewIds.frn_progress_bar_loading);
        placeholderImage = (ImageView) findViewById(ViewIds.frn_image_placeholder);
        // subtitleView is final and declared near the end of the class, so it has to be assigned
        // here in the constructor that the other two delegate to.
        subtitleView = (SubtitleView)findViewById(ViewIds.exo_subtitles);
    }

    /**
     * Sizes the root and control layouts for the current orientation and fullscreenStatus, and
     * sets the background, the activity's fragment-fullscreen request and the fullscreen button to
     * match.
     */
    private void updateLayout(){

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        RelativeLayout.LayoutParams liveLabelParams = (RelativeLayout.LayoutParams)liveLabel.getLayoutParams();
        Resources resources = getResources();
        // 10 dp converted to pixels, used as the live label's top margin in both status 1
        // branches.
        int convertedMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());

        // Inline portrait: the view and its root both take the full width and a 16:9 height,
        // pinned to the top.
        if (isPortrait && fullscreenStatus == 0) {
            int videoHeight = DisplayUtils.get16by9AspectRatioHeight();

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, videoHeight);
            rootLayout.setLayoutParams(layoutParams);
            setLayoutParams(layoutParams);
            layoutParams.gravity = Gravity.TOP;
            if (getContext() instanceof BaseActivity)
                ((BaseActivity) getContext()).activateFragmentFullscreen(false);
            setBackgroundColor(Color.TRANSPARENT);
            reEnableFullscreenButton();
        } else if (fullscreenStatus == 0) {

            // Inline landscape: the width is the value of DisplayUtils.getDisplayHeight and the
            // height 9/16 of it. For 1080 px this gives 1080 by 607 (607.5 truncated), centred,
            // and the controls are resized to the same box.
            float maxWidth = DisplayUtils.getDisplayHeight();
            float maxHeight = maxWidth * 9 / 16;
            int finalWidth = (int)maxWidth;
            int finalHeight = (int)maxHeight;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    finalWidth, finalHeight);
            layoutParams.gravity = Gravity.CENTER;
            rootLayout.setLayoutParams(layoutParams);
            if (getContext() instanceof BaseActivity)
                ((BaseActivity) getContext()).activateFragmentFullscreen(false);
            setBackgroundColor(Color.TRANSPARENT);
            reEnableFullscreenButton();

            FrameLayout.LayoutParams controlsLayoutParams = (FrameLayout.LayoutParams)((RelativeLayout) findViewById(ViewIds.frn_layout_controls)).getLayoutParams();
            controlsLayoutParams.gravity = Gravity.CENTER;
            controlsLayoutParams.width = finalWidth;
            controlsLayoutParams.height = finalHeight;
        } else if (isPortrait && fullscreenStatus == 1) {

            // Status 1 in portrait: full width with a 16:9 height, centred, and the live label 10
            // dp from the left and top.
            int videoHeight = DisplayUtils.get16by9AspectRatioHeight();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, videoHeight);
            liveLabelParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics()),
                    convertedMarginTop, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            rootLayout.setLayoutParams(layoutParams);
            setBackgroundColor(Color.TRANSPARENT);

            FrameLayout.LayoutParams controlsLayoutParams = (FrameLayout.LayoutParams)((RelativeLayout) findViewById(ViewIds.frn_layout_controls)).getLayoutParams();
            controlsLayoutParams.height = videoHeight;
            controlsLayoutParams.gravity = Gravity.CENTER;
        } else if(fullscreenStatus == 1){

            // Status 1 in landscape: the root and controls fill the parent, and the live label
            // moves 60 dp in from the left.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            liveLabelParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics()),
                    convertedMarginTop, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            rootLayout.setLayoutParams(layoutParams);
            setBackgroundColor(Color.TRANSPARENT);

            FrameLayout.LayoutParams controlsLayoutParams = (FrameLayout.LayoutParams)((RelativeLayout) findViewById(ViewIds.frn_layout_controls)).getLayoutParams();
            controlsLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            controlsLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else if (isPortrait && fullscreenStatus == 2) {
            ((BaseActivity) getContext()).activateFragmentFullscreen(true);

            // Status 2 in portrait: the view fills the parent on black while the video keeps a
            // centred 16:9 height, and the fullscreen button is shown selected.
            FrameLayout.LayoutParams videoParentParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            int videoHeight = DisplayUtils.get16by9AspectRatioHeight();
            FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, videoHeight);
            videoLayoutParams.gravity = Gravity.CENTER;
            rootLayout.setLayoutParams(videoLayoutParams);
            setLayoutParams(videoParentParams);
            setBackgroundColor(Color.BLACK);
            reEnableFullscreenButton();
            selectFullscreenButton();
        } else {
            ((BaseActivity) getContext()).activateFragmentFullscreen(true);
            // Any remaining case, which for status 2 means landscape: the view and root fill the
            // parent on black, and the fullscreen button is hidden.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            rootLayout.setLayoutParams(layoutParams);
            setLayoutParams(layoutParams);
            setBackgroundColor(Color.BLACK);
            disableFullscreenButton();
        }
    }

    /**
     * Each request's URI is passed through ServerOverride.url before it is opened, so content,
     * caption, fallback and ad requests all get the same rewriting.
     */
    private DataSource.Factory createDataSourceFactory() {
        return new ResolvingDataSource.Factory(new DefaultDataSourceFactory(getContext(),
                userAgent, BANDWIDTH_METER), dataSpec -> dataSpec.withUri(Uri.parse(ServerOverride.url(dataSpec.uri.toString()))));
    }

    private void selectFullscreenButton(){
        fullscreenButton.setSelected(true);
    }

    /**
     * A null or empty URL leaves whatever image is already in the placeholder.
     */
    private void loadPlaceholderImage(String imageUrl){
        if(!TextUtils.isEmpty(imageUrl)) {
            imageLoader.load(imageUrl).into(placeholderImage);
        }
    }

    /**
     * State 1 covers both a pending pre-roll request and an ad being loaded by loadAd.
     */
    private boolean isLoading(){
        return playerState == 1;
    }

    /**
     * Stores the arguments. Unless content or an ad is already playing, it then lays out the view,
     * builds the player if needed, decides on a pre-roll, builds the content source and, when no
     * ad is pending, prepares that source from the wrapper's start time. Called again by the play
     * button, resume and resumeContentAfterAdPlayback.
     */
    public void initialize(VideoWrapper videoWrapper, Section section, int fullscreenStatus, boolean playWhenReady, boolean mute,
                           boolean skipAd, String sourceName, String contentId) {
        this.videoWrapper = videoWrapper;
        this.section = section;
        this.contentId = contentId;
        this.sourceName = sourceName;
        this.fullscreenStatus = fullscreenStatus;
        this.autoPlay = playWhenReady;
        this.skipAd = skipAd;
        // Title order: the wrapper's title, then a non-empty section title, then "unknown". Live
        // streams have a null wrapper title, so they fall through to the section.
        if(videoWrapper.getTitle() != null) {
            videoTitle = this.videoWrapper.getTitle();
        } else if(section != null && !TextUtils.isEmpty(section.title)){
            videoTitle = section.title;
        } else {
            videoTitle = "unknown";
        }

        playbackControlView.setAnalyticsVideoTitle(videoTitle);
        // The fields above are still updated, but a view that is playing content or an ad keeps
        // its current source and layout.
        if ((playerState == 4) || (playerState == 5)){
            return;
        }

        updateLayout();

        if(handler == null) {
            handler = new Handler();
        }

        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();

        // Both are reused across calls and are null only before the first call or after
        // releasePlayer.
        if (trackSelector == null)
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector)
                    .setLoadControl(new DefaultLoadControl()).setBandwidthMeter(BANDWIDTH_METER).build();
            // The surface is attached only when a player is built, because a reused player already
            // has it.
            player.setVideoSurfaceView(surfaceView);
        }
        player.addTextOutput(this);

        boolean isAdUrlAlreadyCalled;
        String adUrl = "";
        boolean hasAdUrl;

        // A pre-roll URL counts only when advertising is enabled in the app config and the
        // pre-roll network supplies a non-empty VAST URL.
        if(CommonUtils.isAdEnabled(AppConfigManager.getInstance().getAppConfig().advertising)) {
            Advertising.VideoAd videoAdUnit = AdNetworkProvider.getPreRollVideoAdNetwork();
            if (videoAdUnit != null) {
                adUrl = videoAdUnit.vastUrl;
                hasAdUrl = !TextUtils.isEmpty(adUrl);
            } else {
                hasAdUrl = false;
            }
        } else {
            hasAdUrl = false;
        }

        // An ad is requested only when none of these holds: the caller skips ads, there is no URL,
        // an ad was already seen, or a request is in progress (state 1). For example, skipAd false
        // with a URL present, adSeen false and state 3 gives true.
        if(skipAd || !hasAdUrl || adSeen || isLoading()){
            isAdUrlAlreadyCalled = false;
        } else {
            isAdUrlAlreadyCalled = true;
        }

        if(!isAdUrlAlreadyCalled) {
            loadPlaceholderImage(this.videoWrapper.getPlaceholderImageUrl());
        } else {
            // A new controller is built for each ad request and replaces any earlier one.
            adsLoader = new VideoAdPlayerController(getContext(), this, rootLayout);
            // With autoplay the ad is requested now, and state 1 makes the rest of initialize stop
            // before content is prepared. Without autoplay the view waits in state 3 behind the
            // placeholder and play button.
            if(playWhenReady) { //auto play is active
                setMute(mute);
                adsLoader.requestAds(adUrl, contentId);
                updatePlayerState(1);
            } else {
                updatePlayerState(3);
                loadPlaceholderImage(this.videoWrapper.getPlaceholderImageUrl());
            }
            fullscreenButton = findViewById(ViewIds.frn_fullscreen_button);
        }
        // Must be set before createDataSourceFactory runs below, since the factory reads this
        // field.
        userAgent = Util.getUserAgent(getContext(), getResources().getString(ResString.app_name));

        // Type 0 is HLS, which VideoWrapper sets for live streams and x-mpegURL clips; every other
        // value plays as a progressive file.
        int type = this.videoWrapper.getVideoType();
        switch (type) {
            case 0:
                liveLabel.setVisibility(this.videoWrapper.isLive() ? View.VISIBLE : View.GONE);
                // A null URL is parsed as an empty string rather than passed on as null.
                mediaSource = new HlsMediaSource.Factory(createDataSourceFactory())
                        .createMediaSource(Uri.parse(this.videoWrapper.getVideoUrl() != null ? this.videoWrapper.getVideoUrl() : ""));

                // When a subtitle URL exists, a single English TTML sample is merged with the HLS
                // source so captions arrive as an extra text track for setupCaptions to select.
                if(this.videoWrapper != null && this.videoWrapper.getSubtitleURL() != null){
                    Uri ttmlUri = Uri.parse(this.videoWrapper.getSubtitleURL());
                    Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_TTML, 0, "en");
                    MediaSource ttmlMediaSource = new SingleSampleMediaSource.Factory(createDataSourceFactory())
                            .createMediaSource(ttmlUri, textFormat, C.TIME_UNSET);
                    mediaSource = new MergingMediaSource(mediaSource, ttmlMediaSource);
                }
                playbackControlView.setPlayer(player);
                player.addListener(this);
                break;
            default:
                liveLabel.setVisibility(View.GONE);
                mediaSource = new ProgressiveMediaSource.Factory(createDataSourceFactory(), new DefaultExtractorsFactory())
                        .createMediaSource(Uri.parse(this.videoWrapper.getVideoUrl() != null ? this.videoWrapper.getVideoUrl() : ""));
                playbackControlView.setPlayer(player);
                player.addListener(this);
                break;
        }

        // Streams and clips use different caption and fullscreen buttons in the layout; later
        // visibility changes act on whichever pair is picked here.
        if(this.videoWrapper.isStream()){
            captionButton = findViewById(ViewIds.frn_caption_button_live);
            fullscreenButton = findViewById(ViewIds.frn_fullscreen_button_live);
        } else {
            captionButton = findViewById(ViewIds.frn_caption_button);
            fullscreenButton = findViewById(ViewIds.frn_fullscreen_button);
        }

        // While an ad request or ad load is in progress the content source is built but not
        // prepared. resumeContentAfterAdPlayback is the path that sets state 0 and calls this
        // method again with ads skipped.
        if (isLoading())
            return;

        // State 0 shows the spinner and placeholder until onRenderedFirstFrame moves on.
        updatePlayerState(0);

        setPlayWhenReady(playWhenReady);

        // Marks the source as primary so the first playback error tries the fallback URL.
        usingPrimarySource = true;
        player.prepare(mediaSource);
        // Seeks to the wrapper's resume point, for example the position saved when the fullscreen
        // button was pressed, or 0 after content ended.
        player.seekTo(this.videoWrapper.getStartTime());
        player.addVideoListener(this);

        // The manager is told only when the view has a tag; an untagged view starts without that
        // notification.
        if (playWhenReady) {
            if (playerManagerRef != null) {
                PlayerManager playerManager = playerManagerRef.get();
                if (playerManager != null && getTag() != null)
                    playerManager.notifyPlayersWhichCurrentlyPlaying(this);
            }
        }

        // Applied once the player exists so the volume actually reaches it; setMute skips the
        // player while it is null.
        setMute(mute);
        Log.i("FranklyVideoView", "Player initialized");
    }

    /**
     * Runs on the first rendered content frame. Proceeds only when the text renderer support level
     * is above 1 on ExoPlayer's renderer-support scale, which rules out having no text tracks or
     * only unsupported ones.
     */
    private void setupCaptions() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null && mappedTrackInfo.getTypeSupport(
                C.TRACK_TYPE_TEXT) > 1) {

            boolean enabled = CaptionUtils.isCaptionEnabled(getContext());

            int captionIndex = -1;
            // The last text renderer that has at least one track group wins; renderers with no
            // groups are skipped before their type is read.
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                TrackGroupArray ruleGroup = mappedTrackInfo.getTrackGroups(rendererIndex);
                if(ruleGroup.length == 0)
                    continue;
                int rendererType = player.getRendererType(rendererIndex);

                if (rendererType == C.TRACK_TYPE_TEXT) {
                    captionIndex = rendererIndex;
                }
            }
            
            if(captionIndex != -1) {
                TrackGroupArray ruleGroup = mappedTrackInfo.getTrackGroups(captionIndex);

                // Forces group 0, track 0 of that renderer, then shows the caption button and
                // applies the preference saved in CaptionUtils.
                DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(0, 0);
                trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(captionIndex, ruleGroup, selectionOverride));
                captionButton.setVisibility(View.VISIBLE);
                setSubtitleActivated(enabled);
                captionsAvailable = true;
            }

            // Style and size come from the saved caption settings and are applied even when no
            // text renderer was found.
            subtitleView.setStyle(CaptionUtils.getExoplayer2CaptionStyle(getContext()));
            subtitleView.setFractionalTextSize(CaptionUtils.getCaptionFractionTextSize(getContext()));

            // The new state is the opposite of the button's selection; it updates both the view
            // and the stored preference, so the next video starts with the same choice.
            captionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean captionNewState = !v.isSelected();
                    setSubtitleActivated(captionNewState);
                    CaptionUtils.setCaptionEnabled(v.getContext(), captionNewState);
                }
            });
        }
    }

    /**
     * Streams are not tracked. When all eleven milestones were already reported, the bitmask is
     * cleared so a replay reports them again.
     */
    private void startProgressTracking(){
        if(videoWrapper.isStream()) return;
        if(videoWrapper.isVideoProgress100()){
            progressTrackerReset();
        }
        // Removing any pending tick first keeps only one tracking loop running, however often this
        // is called.
        stopProgressTracking();
        postDelayed(progressTracker, 1000L);
    }

    private void progressTrackerReset(){
        videoWrapper.setVideoProgressBitmap(0);
    }

    /**
     * Releases the player and drops both it and the track selector, so the next initialize builds
     * new ones; the view then shows state 3 with the play button.
     */
    private void releasePlayer() {
        Log.i("FranklyVideoView", "Ad player stopped");

        if (player != null) {
            player.release();
        }
        player = null;
        trackSelector = null;
        updatePlayerState(3);
        setKeepScreenOn(false);

        stopProgressTracking();
    }

    private void stopProgressTracking(){
        removeCallbacks(progressTracker);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void toggleMute() {
        setMute(!muted);
    }

    /**
     * Tracking runs for clips only while playback is requested and the state is neither loading
     * (1) nor an ad (5), so ad time never counts toward content milestones.
     */
    private void updateProgressTracking(boolean playWhenReady){
        if(!videoWrapper.isStream()) {
            int state = getPlayerState();
            if (playWhenReady && state != 1 && state != 5) {
                startProgressTracking();
            } else {
                stopProgressTracking();
            }
        }
    }

    /**
     * The flag is stored even without a player so a later initialize can apply it; the mute button
     * is selected while sound is on.
     */
    private void setMute(boolean mute) {
        muted = mute;
        muteButton.setSelected(!mute);
        float volume;
        if (player != null) {
            if (mute)
                volume = 0;
            else
                volume = 1;

            player.setVolume(volume);
        }
    }

    /**
     * With systemCall true the overlay is always hidden; otherwise a visible overlay is hidden and
     * a hidden one shown. Showing it schedules a hide after 2500 ms.
     */
    private void setPauseVisibility(boolean systemCall) {
        // Cancels any pending hide so an earlier timer cannot close an overlay that was just
        // reopened.
        handler.removeCallbacks(hidePauseRunnable);
        if ((pauseButton.getVisibility() == View.VISIBLE) || systemCall) {
            pauseButton.setVisibility(View.GONE);
            muteButton.setVisibility(View.GONE);
            if(videoWrapper.isStream()) {
                captionButton.setVisibility(View.GONE);
                fullscreenButton.setVisibility(View.GONE);
            }
        } else {
            pauseButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.VISIBLE);
            // For streams, the caption button appears only after captions were found, and the
            // fullscreen button only once a fullscreen mode has been enabled.
            if(videoWrapper.isStream()) {
                if (captionsAvailable)
                    captionButton.setVisibility(View.VISIBLE);
                if (fullscreenMode != 0)
                    fullscreenButton.setVisibility(View.VISIBLE);
            }

            handler.postDelayed(hidePauseRunnable, 2500);
        }
    }

    /**
     * Progress tracking follows the new flag before the player is told, and is updated even when
     * there is no player.
     */
    private void setPlayWhenReady(boolean playWhenReady) {
        updateProgressTracking(playWhenReady);
        if (player != null)
            player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Cancels pending ad requests of the current controller, if one was created.
     */
    public void abortAdCalls(){
        if(adsLoader != null){
            adsLoader.abortAdCalls();
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout; reEnableFullscreenButton makes it visible
     * again.
     */
    public void disableFullscreenButton(){
        if(fullscreenButton != null){
            fullscreenButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mode 2 makes the button toggle the in-place fullscreen layout. Clearing the fragment makes
     * reEnableFullscreenButton keep choosing this mode. Needs the button already looked up by
     * initialize.
     */
    public void enableFullscreenButtonNoVideoActivity(){
        fragment = null;
        this.fullscreenMode = 2;
        fullscreenButton.setOnClickListener(new FullscreenClickListener());
        fullscreenButton.setSelected(false);
    }

    /**
     * Mode 1 makes the button open the fullscreen activity through the given fragment, which
     * receives the result under request code 200.
     */
    public void enableFullscreenButtonVideoActivity(Fragment fragment){
        this.fragment = fragment;
        this.fullscreenMode = 1;
        fullscreenButton.setOnClickListener(new FullscreenClickListener());
    }

    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }

    public int getFullscreenStatus(){
        return fullscreenStatus;
    }

    public int getPlayerState() {
        return playerState;
    }

    /**
     * Returns an empty URL and 0 when nothing is loaded. A position equal to pausedPosition means
     * the clip ended there, so 0 is returned and the clip restarts next time.
     */
    public VideoTimestamp getTimestamp(){
        if(videoWrapper == null || player == null)
            return new VideoTimestamp("", 0L);
        if(pausedPosition != player.getCurrentPosition())
            return new VideoTimestamp(videoWrapper.getVideoUrl(), player.getCurrentPosition());
        else
            return new VideoTimestamp(videoWrapper.getVideoUrl(), 0L);
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    /**
     * Get metadata for video
     * @return the metadata for video
     */
    public String getVideoMetadata(Section section) {
        // Needs a non-null section with a non-null layoutType. Sections of other layouts return
        // their title; video blocks return a label for the first source kind present, checked in
        // the order live-stream service, stream, clip feed.
        String metaData;
        if(!section.layoutType.equalsIgnoreCase("videoBlock")){
            metaData = section.title;
        } else {
            if(section.video != null && section.video.hasLiveStreamServiceUrl()){
                metaData = "auto_play_live_stream";
            } else if(section.video != null && section.video.hasStreamUrl()){
                metaData = "auto_play_stream";
            } else if(section.video != null && section.video.hasVideoClipsFeed()){
                metaData = "auto_play_feed";
            } else {
                metaData = "unknown";
            }
        }
        return metaData;
    }

    /**
     * Builds the adapter through which the ad SDK plays ads on this view's own ExoPlayer, plus the
     * content progress provider. Until this runs, getVideoAdPlayer and getContentProgressProvider
     * return null.
     */
    public void initializeAds(){
        videoAdPlayer = new VideoAdPlayer() {
            @Override
            public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                adCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // null without a player, and VIDEO_TIME_NOT_READY until the duration is known.
                if (player == null) {
                    return null;
                } else if (player.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                } else {
                    return new VideoProgressUpdate(player.getCurrentPosition(),
                            player.getDuration());
                }
            }

            @Override
            public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
                // Kept so ad-end and error callbacks can pass the same ad back.
                FranklyVideoView.this.adMediaInfo = adMediaInfo;
                liveLabel.setVisibility(View.GONE);
                // Ads always use the clip button pair and hide the live label, even when the
                // content is a stream.
                captionButton = findViewById(ViewIds.frn_caption_button);
                fullscreenButton = findViewById(ViewIds.frn_fullscreen_button);

                if(player != null) {
                    // Without a player the ad is not loaded. Otherwise state 1 marks it as
                    // loading, so errors go to the ad callbacks and its first frame does not
                    // trigger content analytics.
                    updatePlayerState(1);
                    mediaSource = new ProgressiveMediaSource.Factory(createDataSourceFactory(),
                            new DefaultExtractorsFactory()).createMediaSource(Uri.parse(adMediaInfo.getUrl()));

                    player.addListener(FranklyVideoView.this);
                    setPlayWhenReady(true);
                    // Replaces any prepared content source; content is rebuilt later by
                    // initialize.
                    player.prepare(mediaSource);
                    usingPrimarySource = true;
                }
            }

            @Override
            public void pauseAd(AdMediaInfo adMediaInfo) {
                // Leaves playerState unchanged, so playAd can resume simply by requesting playback
                // again.
                pausePlayer();
            }

            @Override
            public void playAd(AdMediaInfo adMediaInfo) {
                // Playing or resuming an ad moves the state to 5 and requests playback, so an ad
                // paused through pauseAd continues.
                updatePlayerState(5);
                setPlayWhenReady(true);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                adCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public void stopAd(AdMediaInfo adMediaInfo) {
                // Releases the whole player, not only the ad; content then needs a new initialize,
                // which recreates the player.
                releasePlayer();
            }

            // Nothing is freed here; the player belongs to the view and is released through
            // release or stopAd.
            @Override
            public void release() {
            }

            @Override
            public int getVolume() {
                // Reports 0 or 100 from the mute flag, not from the player's volume.
                return muted ? 0 : 100;
            }
        };

        // Reports content position to the ad SDK; not ready when there is no player or the
        // duration is unknown.
        contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // return the current progress of our content.
                if (player == null || player.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(player.getCurrentPosition(),
                        player.getDuration());
            }
        };
    }

    /**
     * After a rotation, fullscreenStatus is recomputed from fullscreenMode and the layout redone.
     * In mode 2, landscape while content or an ad plays gives status 2, otherwise 0; mode 0 always
     * gives 1, and mode 1 always 0.
     */
    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // For streams the live label follows the wrapper's live flag.
        if(videoWrapper.isStream()) {
            liveLabel.setVisibility(videoWrapper.isLive() ? View.VISIBLE : View.GONE);
        }

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if(fullscreenMode == 2){

            if(!isPortrait && (playerState == 4 || playerState == 5)) {
                fullscreenStatus = 2;
            } else {
                fullscreenStatus = 0;
            }
        } else if(fullscreenMode == 0){
            fullscreenStatus = 1;
        } else {
            fullscreenStatus = 0;
        }
        updateLayout();
    }

    @Override
    public void onCues(List<Cue> list) {
        // Cues go straight to the subtitle view; its visibility, set by setSubtitleActivated,
        // decides whether they show.
        if(subtitleView != null) {
            subtitleView.onCues(list);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * An ad failure is reported to the ad callbacks. For content, the first failure retries once
     * with the fallback URL at the same start time. A second content failure shows a dialog and
     * releases the player only when OK is pressed.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("Error","Erorr in playing video" + videoWrapper.fallbackVideoUrl);
        // States 1 and 5 mean the error came from an ad, so it is passed to the ad callbacks and
        // the content fallback is not tried.
        if(playerState == 1 || playerState == 5){
            for(VideoAdPlayer.VideoAdPlayerCallback callback: adCallbacks){
                callback.onError(adMediaInfo);
            }
            return;
        }
        if(usingPrimarySource){
            // The retry always builds a progressive source, whatever type the primary source was.
            mediaSource = new ProgressiveMediaSource.Factory(createDataSourceFactory(), new DefaultExtractorsFactory())
                    .createMediaSource(Uri.parse(videoWrapper.getFallbackVideoUrl() != null ? videoWrapper.getFallbackVideoUrl() : ""));
            player.prepare(mediaSource);
            player.seekTo(videoWrapper.getStartTime());
            usingPrimarySource = false;
        } else {
            // Cancelling the dialog leaves the player as it is; only OK releases it.
            new AlertDialog.Builder(getContext()).setCancelable(true).setTitle("Error Loading")
                    .setMessage("Sorry, there was an error loading this video.")
                    .setPositiveButton(ResString.frn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            releasePlayer();
                        }
                    }).show();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, final int playbackState) {
        // Tracking is updated on every state change. On STATE_ENDED, content in state 4 is marked
        // finished and moves to state 3, while an ad in state 5 notifies the callbacks.
        updateProgressTracking(playWhenReady);
        if (playbackState == ExoPlayer.STATE_ENDED) {
            boolean adEnded = playerState == 5;
            if(playerState == 4){
                // Saving the end position lets getTimestamp report 0 for a finished clip.
                pausedPosition = player.getCurrentPosition();
                setKeepScreenOn(false);
                updatePlayerState(3);
            } else if(playerState == 5){
                // adSeen is set inside the loop, so it becomes true only when at least one
                // callback is registered.
                for(VideoAdPlayer.VideoAdPlayerCallback callback: adCallbacks){
                    callback.onEnded(adMediaInfo);
                    adSeen = true;
                }
            }
            // Content ending clears the resume point both in the wrapper and in the manager, so
            // the next start begins from 0.
            if(!adEnded) {
                videoWrapper.setStartTime(0L);
                videoWrapper.setResume(false);

                if(playerManagerRef != null) {
                    PlayerManager playerManager = playerManagerRef.get();
                    if (playerManager != null)
                        playerManager.removeTimestamp(videoWrapper.getVideoUrl());
                }
            }
            stopProgressTracking();
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRenderedFirstFrame() {
        // Acts only on the first frame after initialize set state 0, so ad frames (states 1 and 5)
        // and later frames are ignored. It picks the next state, sets up captions and sends
        // analytics.
        if(playerState == 0) {

            // Autoplay unmuted goes to 4, autoplay muted to 2 (mute label shown, a tap unmutes),
            // and no autoplay to 3.
            updatePlayerState(autoPlay ? (muted ? 2 : 4) : 3);

            setupCaptions();
            String title;
            if(section != null && !TextUtils.isEmpty(section.title)){
                title = section.title;
            } else {
                title = "unknown";
            }

            // The view event is sent only when playback begins at position 0, not after seeking to
            // a saved start time.
            if (player.getCurrentPosition() == 0) {
                if (section == null)
                    instance.trackOldSchemaViewVideo("video_report", videoTitle);
                else
                    instance.trackOldSchemaViewVideo(getVideoMetadata(section), videoTitle);
            }
            // Skipped for wrappers marked as resumed, which the fullscreen button sets before
            // handing the clip over, so reopening the same video is not counted as a new open.
            if (videoWrapper != null && !videoWrapper.isResume()) {
                if (videoWrapper.isLive()) {
                    instance.trackLiveFeedOpen(sourceName);
                } else {
                    // title here is the section title or "unknown", separate from videoTitle,
                    // which prefers the clip's own title.
                    String method = startedByTap ? "tap" : "autoplay";
                    instance.trackVideoOpen(title, videoTitle, String.valueOf(videoWrapper.getId()), method, sourceName, videoWrapper.affiliateNumber);
                }
            }

        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Every touch event is consumed so that a tap's ACTION_UP reaches this view; only ACTION_UP
     * acts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // While content plays, streams show the pause overlay unless the user paused, and
            // clips toggle the control bar.
            if (playerState == 4){

                if(videoWrapper.isStream()) {
                    if(!userPaused) {
                        playButton.setVisibility(View.GONE);
                        setPauseVisibility(false);
                    }
                } else {
                    if (playbackControlView.isVisible()) {
                        playbackControlView.hide();
                    } else {
                        playbackControlView.show();
                    }
                }
            }
            // A tap on muted autoplay unmutes, since muted is true in state 2, shows the controls
            // and moves to state 4. State 4 was checked first, so the same tap does not also
            // toggle the control bar.
            if (playerState == 2){
                userPaused = false;
                toggleMute();
                if(videoWrapper.isStream()) {
                    setPauseVisibility(false);
                } else {
                    if (captionsAvailable)
                        captionButton.setVisibility(View.VISIBLE);
                    playbackControlView.show();
                }
                updatePlayerState(4);
            }
        }
        return true;
    }

    public void pauseContentForAdPlayback() {
    }

    private void pausePlayer() {
        setPlayWhenReady(false);
    }

    /**
     * Does nothing without a player; otherwise also sets autoPlay so a later
     * resumeContentAfterAdPlayback requests playback.
     */
    public void play(){
        if(player != null) {
            setPlayWhenReady(true);
            autoPlay = true;
        }
    }

    /**
     * Shows the button and restores mode 1 if a fragment was stored, else mode 2; does nothing
     * before initialize has looked up the button.
     */
    public void reEnableFullscreenButton(){
        if(fullscreenButton == null){
            return;
        }
        fullscreenButton.setVisibility(View.VISIBLE);
        if(this.fragment != null) {
            enableFullscreenButtonVideoActivity(this.fragment);
        } else {
            enableFullscreenButtonNoVideoActivity();
        }
    }

    /**
     * Pending ad requests are cancelled before the player is released.
     */
    public void release() {
        Log.i("FranklyVideoView", "Player released");
        abortAdCalls();
        releasePlayer();
    }

    public void resume(VideoWrapper videoWrapper, int fullscreenStatus, boolean playWhenReady, boolean mute, boolean skipAd, String contentId) {

        // Same as initialize but with the stored section and sourceName.
        initialize(videoWrapper, section, fullscreenStatus, playWhenReady, mute, skipAd, sourceName, contentId);
    }

    public void resumeContentAfterAdPlayback() {
        // State 0 clears the loading state left by the ad, so initialize neither returns early nor
        // stops before preparing; skipAd true prevents another pre-roll request. The stored
        // autoplay and mute values are passed on.
        updatePlayerState(0);
        initialize(videoWrapper, section, fullscreenStatus, autoPlay, muted, true, sourceName, contentId);

    }

    public void setFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    public void setLoadingViewShowing(boolean left) {
        // True shows the loading view; false hides it.
        loadingView.setVisibility(left ? View.VISIBLE : View.GONE);
    }

    public void setPlayerManager(PlayerManager playerManager) {
        // Only a weak reference is kept, so the caller must keep the manager reachable itself.
        this.playerManagerRef = new WeakReference<>(playerManager);
    }

    public void setSeenAd(boolean adSeen) {
        // Also passed into the fullscreen activity intent by the fullscreen button.
        this.adSeen = adSeen;
    }

    public void setStartPlayByTap() {
        startedByTap = true;
    }

    /**
     * Selects the caption button to match, and uses INVISIBLE rather than GONE so the subtitle
     * view keeps its place in the layout.
     */
    public void setSubtitleActivated(boolean enable){

        captionButton.setSelected(enable);
        if(enable){
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean shouldSaveTimestamp(){
        // Only clips have a resume position worth saving.
        return !videoWrapper.isStream();
    }

    public void tappedDuringAd(){
        // A tap during an ad toggles the pause overlay unless the play button is showing.
        if(playButton.getVisibility() != View.VISIBLE)
            setPauseVisibility(false);
    }

    // States: 0 idle, 1 loading, 2 playing muted, 3 stopped, 4 playing, 5 playing an ad
    public void updatePlayerState(int newPlayerState) {
        this.playerState = newPlayerState;
        switch (newPlayerState) {
            case 0:
                muteLabel.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                placeholderImage.setVisibility(View.VISIBLE);
                break;

            case 1:
                muteLabel.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                placeholderImage.setVisibility(View.VISIBLE);
                break;

            case 2:
                muteLabel.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                placeholderImage.setVisibility(View.GONE);
                // Playing states keep the screen on; releasePlayer and the end of content turn it
                // off.
                setKeepScreenOn(true);
                break;

            case 3:
                muteLabel.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                placeholderImage.setVisibility(View.VISIBLE);
                break;

            case 4:
                muteLabel.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                placeholderImage.setVisibility(View.GONE);
                setKeepScreenOn(true);
                // Clears the recorded end position so getTimestamp reports the real position once
                // content plays again.
                pausedPosition = -1;
                break;

            case 5:
                muteLabel.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                placeholderImage.setVisibility(View.GONE);
                setKeepScreenOn(true);
                break;
        }
    }

    private class FullscreenClickListener implements OnClickListener {
        /**
         * Live streams and other videos send different fullscreen events.
         */
        private void trackFullscreenEvent(){
            AnalyticsTracker tracker = instance;
            if(videoWrapper.isLive())
                tracker.trackLiveFeedFullscreen();
            else
                tracker.trackVideoFullscreen(videoTitle);
        }

        @Override
        public void onClick(View v) {
            // Streams always restart at 0. Clips keep their stored start time when there is no
            // player.
            videoWrapper.setStartTime(videoWrapper.isStream() ? 0L : (player != null ? player.getCurrentPosition() : videoWrapper.getStartTime()));
            // Marks the wrapper as resumed so the next first frame of this clip does not send
            // another open event.
            videoWrapper.setResume(true);
            String adTarget = null;
            if(section != null){
                adTarget = AdTargetHelper.getAdTarget(section);
            }
            // The intent is built on every click but launched only in mode 1.
            Intent intent = FranklyVideoActivity.newIntent(getContext(), videoWrapper, section, sourceName, adTarget, adSeen);
            if(fullscreenMode == 1) {
                fragment.startActivityForResult(intent, 200);
                trackFullscreenEvent();
            } else if (!fullscreenButton.isSelected()) {
                fullscreenStatus = 2;
                updateLayout();
                trackFullscreenEvent();
                fullscreenButton.setSelected(true);
                if (fullScreenListener != null)
                    fullScreenListener.onOpenFullScreen();
            } else {
                fullscreenStatus = 0;
                updateLayout();
                fullscreenButton.setSelected(false);
                if (fullScreenListener != null)
                    fullScreenListener.onCloseFullScreen();
            }
        }
    }

    /**
     * Posted every second while content plays. It maps the position to a tenth of the duration and
     * reports each tenth once, using the wrapper's bitmask, which is also parceled to the
     * fullscreen activity.
     */
    private class ProgressTracker implements Runnable{
        @Override
        public void run() {
            long rawMillis = (player == null) ? 0 : player.getCurrentPosition();
            // Positions of one second or more are pushed 1000 ms ahead, so a milestone may be
            // reported up to a second early; below one second nothing is added, which keeps 0% at
            // index 0.
            long currentMilli = rawMillis + ((rawMillis < 1000) ? 0 : 1000);
            long totalMilli = (player == null) ? 0 : player.getDuration();
            if(totalMilli > 0){
                // For position 4200 ms of 10000 ms, 4200 + 1000 = 5200 gives floor(5.2) = 5, so
                // bit 5 is checked and 50% reported. At 9500 ms the index is floor(10.5) = 10,
                // which reports 100% and completion.
                int current = (int)Math.floor(currentMilli*1.0/totalMilli*10);
                int bitmap = videoWrapper.getVideoProgressBitmap();
                // An unset bit is reported and then set, so each tenth is sent once until the mask
                // is cleared.
                if(((bitmap >> current) & 1) == 0) {
                    videoWrapper.setVideoProgressBitmap(bitmap | (1 << current));
                    int tenPercent = current*10;
                    // Indexes above 10 are marked in the bitmask but not reported.
                    if(tenPercent <= 100) {
                        instance.trackVideoProgress(videoTitle, tenPercent, totalMilli / 1000L);
                        if(tenPercent == 100){
                            instance.trackVideoComplete(videoTitle);
                        }
                    }
                }
            }

            // The runnable reschedules itself, so only stopProgressTracking ends the loop.
            postDelayed(this, 1000L);
        }
    }

    /**
     * Boxed flag, set to true in initialize and loadAd and to false once the fallback has been
     * tried.
     */
    private Boolean usingPrimarySource;

    /**
     * Assigned in the constructor; receives cues through onCues.
     */
    private final SubtitleView subtitleView;
    /**
     * Optional; notified only by the mode 2 in-place fullscreen toggle.
     */
    private FullScreenListener fullScreenListener;

    public interface FullScreenListener {
        void onOpenFullScreen();

        void onCloseFullScreen();
    }

    /**
     * Notified when this view starts playback, and asked to remove a finished clip's saved
     * timestamp by its URL.
     */
    public interface PlayerManager {
        void notifyPlayersWhichCurrentlyPlaying(FranklyVideoView currentlyFranklyVideoView);

        void removeTimestamp(String url);
    }

    /**
     * Parcelable description of what to play and where to resume; the bitmask field holds one bit
     * per reported tenth of progress.
     */
    public static class VideoWrapper implements Parcelable {
        private String title;
        private String affiliateNumber;
        private String videoUrl;
        private String fallbackVideoUrl;
        /**
         * 0 selects the HLS path in initialize; any other value selects the progressive path.
         */
        private int videoType;
        private String placeholderImageUrl;
        private long startTime = 0L;
        private boolean live;
        private boolean stream;
        private int videoId;
        private int videoProgressBitmap = 0;
        /**
         * True after a fullscreen hand-over; suppresses the open event in onRenderedFirstFrame.
         */
        private boolean resumed = false;
        private String subtitleUrl;

        public VideoWrapper(VideoClip videoClip) {
            // Live streams get the HLS type, a null title, id 0, the "unknown" affiliate, and no
            // fallback or subtitle URL.
            if(videoClip instanceof LiveStream){
                LiveStream stream = (LiveStream) videoClip;
                title = null;
                affiliateNumber = "unknown";
                videoUrl = stream.streamUri;
                videoType = 0;
                placeholderImageUrl = stream.placeholderImageUrl;
                live = stream.isLive;
                this.stream = true;
                videoId = 0;
            } else {
                title = videoClip.getTitle();
                affiliateNumber = videoClip.getAffiliateNumber();

                // Both URLs are picked for the current connection type and the Android platform;
                // either stays null when the clip has no matching entry.
                RssItem.MediaGroup.MediaContent cloudContent = videoClip.getCloudVideo(NetworkUtils.isBroadband(), Platform.ANDROID);
                if (null != cloudContent) {
                    videoUrl = cloudContent.getUrl();
                }
                RssItem.MediaGroup.MediaContent fallbackContent = videoClip.getFallbackVideo(NetworkUtils.isBroadband(), Platform.ANDROID);
                if (null != fallbackContent) {
                    fallbackVideoUrl = fallbackContent.getUrl();
                }

                // Only the HLS MIME type on the primary content gives type 0; a missing primary
                // entry gives type 1.
                if(cloudContent != null && "application/x-mpegURL".equals(cloudContent.getType())) {
                    videoType = 0;
                } else {
                    videoType = 1;
                }

                RssItem.Thumbnail thumbnail = videoClip.getThumbnail();
                placeholderImageUrl = (thumbnail != null ? thumbnail.getUrl() : null);

                live = false;
                stream = false;
                Integer id = videoClip.getId();
                videoId = id != null ? id : 0;
                // Subtitles are taken only for clips whose source equals "A", ignoring case.
                if (videoClip.getMediaSubtitle() != null && videoClip.getSource() != null && videoClip.getSource().equalsIgnoreCase("A")) {
                    subtitleUrl = videoClip.getMediaSubtitle().getUrlString();
                }
                if (CommonUtils.isDebugFeaturesEnabled())
                    Log.d("QA_LOG","FranklyVideoView.  wn:source = " + videoClip.getSource() + ", Video url: " + videoUrl);


            }
        }

        public String getFallbackVideoUrl() {
            return fallbackVideoUrl;
        }

        public int getId() {
            return videoId;
        }

        public String getPlaceholderImageUrl() {
            return placeholderImageUrl;
        }

        public long getStartTime() {
            return startTime;
        }

        public String getSubtitleURL() {
            return subtitleUrl;
        }

        public String getTitle() {
            return title;
        }

        public int getVideoProgressBitmap() {
            return videoProgressBitmap;
        }

        public int getVideoType() {
            return videoType;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public boolean isLive() {
            return live;
        }

        public boolean isResume() {
            return resumed;
        }

        public boolean isStream() {
            return stream;
        }

        public boolean isVideoProgress100(){
            // Eleven set bits, one for each of 0%, 10% and so on up to 100%.
            return videoProgressBitmap == 0b11111111111;
        }

        public void setId(int videoId) {
            this.videoId = videoId;
        }

        public void setResume(boolean resumed) {
            this.resumed = resumed;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setVideoProgressBitmap(int videoProgressBitmap) {
            this.videoProgressBitmap = videoProgressBitmap;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor must read in exactly this order. affiliateNumber is not
            // written, so a copy read back from a parcel has it null.
            dest.writeString(title);
            dest.writeString(videoUrl);
            dest.writeInt(videoType);
            dest.writeString(placeholderImageUrl);
            dest.writeLong(startTime);
            dest.writeInt(live ? 1 : 0);
            dest.writeInt(stream ? 1 : 0);
            dest.writeInt(videoId);
            dest.writeInt(videoProgressBitmap);
            dest.writeInt(resumed ? 1 : 0);
            dest.writeString(subtitleUrl);
            dest.writeString(fallbackVideoUrl);
        }

        protected VideoWrapper(Parcel in) {
            title = in.readString();
            videoUrl = in.readString();
            videoType = in.readInt();
            placeholderImageUrl = in.readString();
            startTime = in.readLong();
            live = in.readInt() == 1;
            stream = in.readInt() == 1;
            videoId = in.readInt();
            videoProgressBitmap = in.readInt();
            resumed = in.readInt() == 1;
            subtitleUrl = in.readString();
            fallbackVideoUrl = in.readString();
        }

        public static final Creator<VideoWrapper> CREATOR = new Creator<VideoWrapper>() {
            @Override
            public VideoWrapper createFromParcel(Parcel source) {
                return new VideoWrapper(source);
            }

            @Override
            public VideoWrapper[] newArray(int size) {
                return new VideoWrapper[size];
            }
        };
    }

    /**
     * Pairs a video URL with a position in milliseconds, as returned by getTimestamp.
     */
    public static class VideoTimestamp implements Parcelable {
        public String url;
        public long position;

        public VideoTimestamp(String url, long position){
            this.url = url;
            this.position = position;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeLong(position);
        }

        protected VideoTimestamp(Parcel in) {
            url = in.readString();
            position = in.readLong();
        }

        public static final Creator<VideoTimestamp> CREATOR = new Creator<VideoTimestamp>() {
            @Override
            public VideoTimestamp createFromParcel(Parcel source) {
                return new VideoTimestamp(source);
            }

            @Override
            public VideoTimestamp[] newArray(int size) {
                return new VideoTimestamp[size];
            }
        };
    }

}
