package com.sydania.news.videoads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.network.ServerOverride;
import com.sydania.news.widget.FranklyVideoView;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.exoplayer2.Player;

import java.util.Map;

/**
 * VideoAdPlayerController makes IMA SDK calls and provides callbacks and gives notice to
 * {@link FranklyVideoView}.
 * All the IMA SDK related functionality is provided through this class.
 */
public class VideoAdPlayerController implements AdErrorEvent.AdErrorListener,
                                                AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {

  private AdsLoader adsLoader;
  private AdsManager adsManager;
  private ViewGroup adContainer;
  private ImaSdkFactory imaSdkFactory;

  private FranklyVideoView videoView;

  /**
   * Set by abortAdCalls and cleared only after the next requestAds. While set, it blocks starting
   * a loaded ad and resuming content.
   */
  private boolean abortRequested = false;

  /**
   * Constructs VideoAdPlayerController object which requests ads to be loaded
   * @param context Context object of calling Activity or Application
   * @param videoView {@link FranklyVideoView} object which plays the content and the ads
   * @param videoAdContainer {@link ViewGroup} in which the {@link AdDisplayContainer} is drawn
   */
  public VideoAdPlayerController(Context context, FranklyVideoView videoView, ViewGroup videoAdContainer) {
    this.videoView = videoView;
    // Ad support is initialized on the view before getVideoAdPlayer and getContentProgressProvider
    // are used in requestAds.
    this.videoView.initializeAds();

    this.adContainer = videoAdContainer;

    imaSdkFactory = ImaSdkFactory.getInstance();
    AdDisplayContainer adDisplayContainer = imaSdkFactory.createAdDisplayContainer();

    adDisplayContainer.setPlayer(videoView.getVideoAdPlayer());
    adDisplayContainer.setAdContainer(adContainer);
    adsLoader = imaSdkFactory.createAdsLoader(context, imaSdkFactory.createImaSdkSettings(), adDisplayContainer);

    adsLoader.addAdErrorListener(this);
    adsLoader.addAdsLoadedListener(this);
  }

  /**
   * Aborts or cancels further calls to IMA SDK.
   * Also calls contentComplete method of adsLoader
   * @return whether request to abort made or not
   */
  public boolean abortAdCalls() {
    if (adsLoader != null) {
      abortRequested = true;
      // Returns true whenever a loader exists, even if no ad manager has loaded yet; a late LOADED
      // event is then destroyed instead of started.
      adsLoader.contentComplete();
      if (adsManager != null) {
        adsManager.destroy();
        adsManager = null;
      }
      return true;
    }
    return false;
  }

  @Override
  public void onAdError(AdErrorEvent adErrorEvent) {
    Log.i("VideoAdPlayerController", "Ad Error: " + adErrorEvent.getError().getMessage());
    // An error is routed through a synthetic CONTENT_RESUME_REQUESTED event so content playback
    // resumes just as it does after a finished ad, unless an abort was requested. This event
    // carries no ad or ad data.
    onAdEvent(new AdEvent() {
      @Override public AdEventType getType() {
        return AdEventType.CONTENT_RESUME_REQUESTED;
      }

      @Override public Ad getAd() {
        return null;
      }

      @Override public Map<String, String> getAdData() {
        return null;
      }
    });
  }

  @Override
  public void onAdEvent(AdEvent adEvent) {
    Log.i("VideoAdPlayerController", "IMA Event: " + adEvent.getType());
    switch (adEvent.getType()) {
      case SKIPPED:
        videoView.onPlayerStateChanged(true, Player.STATE_ENDED);
        videoView.setSeenAd(true);
        break;
      case CONTENT_PAUSE_REQUESTED:
        videoView.pauseContentForAdPlayback();
        AnalyticsTracker.instance.trackAdvertisementView("preroll");
        break;
      case CONTENT_RESUME_REQUESTED:
        if (!abortRequested) {
          videoView.resumeContentAfterAdPlayback();
        }
        break;
      case ALL_ADS_COMPLETED:
        if (adsManager != null) {
          adsManager.destroy();
          adsManager = null;
        }
        break;
      case LOADED:
        if (!abortRequested) {
          // The abort check runs first because an abort after the request can race with this
          // event; in that branch the manager is destroyed instead.
          adsManager.start();
          videoView.setLoadingViewShowing(false);
        } else {
          if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
          }
        }
        break;
      // There is no break here on purpose: a click is tracked and then also handled as a tap.
      case CLICKED:
        AnalyticsTracker.instance.trackAdvertisementOpen("preroll");
      case TAPPED:
        videoView.tappedDuringAd();
        break;
      default:
    }
  }

  @Override
  public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
    adsManager = adsManagerLoadedEvent.getAdsManager();

    adsManager.addAdErrorListener(this);
    adsManager.addAdEventListener(this);
    // Events from init arrive through onAdEvent; starting playback waits for LOADED there.
    adsManager.init();
  }

  /**
   * Method used for requesting ads
   * @param adTagUrl - Ad tag url to be used in {@link AdsRequest}, for fetching ads
   * @param adTarget -defines relevant category of ads to be requested
   */
  public void requestAds(String adTagUrl, String adTarget) {
    StringBuilder adTagUrlCustomized = new StringBuilder();
    adTagUrlCustomized.append(adTagUrl);
    // The correlator is the current time in ms, which makes each request URL unique. It is
    // appended with '&', so adTagUrl must already contain a query string.
    adTagUrlCustomized.append("&").append("correlator=");
    adTagUrlCustomized.append(System.currentTimeMillis());
    if (!TextUtils.isEmpty(adTarget)) {
      adTagUrlCustomized = new StringBuilder(adTagUrlCustomized.toString().replace("{AD_TARGET}", adTarget));
    } else {
      // When there is no target, the placeholder is removed together with its leading slash so no
      // empty path segment is left.
      adTagUrlCustomized = new StringBuilder(adTagUrlCustomized.toString().replace("/{AD_TARGET}", ""));
    }

    AdsRequest adsRequest = imaSdkFactory.createAdsRequest();
    adsRequest.setAdTagUrl(ServerOverride.url(adTagUrlCustomized.toString()));
    adsRequest.setContentProgressProvider(videoView.getContentProgressProvider());

    adsLoader.requestAds(adsRequest);

    // This is cleared only after the request is issued, so an abort made earlier keeps suppressing
    // events until a new request starts.
    abortRequested = false;
  }
}
