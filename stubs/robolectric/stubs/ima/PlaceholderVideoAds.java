/*
 * Stand-in for the IMA SDK's ad service (see ShadowImaSdkFactory): every ads request is answered, a
 * moment later on the main thread as the service would, with one placeholder pre-roll,
 * https://video.example/preroll.mp4 (a 1 s grey clip on the video CDN's stand-in), played in the
 * display container's own player: init loads it and tells LOADED; start asks the content to pause and
 * plays it; when the player reports its end, the content is asked to resume and all ads are done.
 * The ad tag URLs asked for are kept, for the tests.
 */
package stubs.ima;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdProgressInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlaceholderVideoAds {

    /** The ad tag URLs of the requests answered, in order. */
    public static final List<String> AD_TAG_URLS = new CopyOnWriteArrayList<>();

    private static final String CREATIVE = "https://video.example/preroll.mp4";

    private PlaceholderVideoAds() {
    }

    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** The loader: answers each request with a manager holding the placeholder pre-roll. */
    static final class Loader implements AdsLoader {
        private final ImaSdkSettings settings;
        private final AdDisplayContainer container;
        private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

        Loader(ImaSdkSettings settings, AdDisplayContainer container) {
            this.settings = settings;
            this.container = container;
        }

        @Override
        public void requestAds(AdsRequest request) {
            AD_TAG_URLS.add(request.getAdTagUrl());
            Manager manager = new Manager(container.getPlayer());
            answer(() -> {
                for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                    listener.onAdsManagerLoaded(new AdsManagerLoadedEvent() {
                        @Override
                        public AdsManager getAdsManager() {
                            return manager;
                        }

                        @Override
                        public StreamManager getStreamManager() {
                            return null;
                        }

                        @Override
                        public Object getUserRequestContext() {
                            return request.getUserRequestContext();
                        }
                    });
                }
            });
        }

        /**
         * No stream is requested and null is returned, where the IMA SDK's loader starts a dynamic
         * ad insertion stream and returns its request id.
         */
        @Override
        public String requestStream(StreamRequest request) {
            return null;
        }

        /**
         * Nothing happens here, while the SDK's loader uses this call to play post-rolls once the
         * content has ended.
         */
        @Override
        public void contentComplete() {
        }

        @Override
        public ImaSdkSettings getSettings() {
            return settings;
        }

        @Override
        public void addAdsLoadedListener(AdsLoadedListener listener) {
            loadedListeners.add(listener);
        }

        @Override
        public void removeAdsLoadedListener(AdsLoadedListener listener) {
            loadedListeners.remove(listener);
        }

        /** The placeholder is always there: no request fails. */
        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        }

        @Override
        public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        }

        @Override
        public void release() {
            loadedListeners.clear();
        }
    }

    /** One ad break of one placeholder pre-roll, played by the app's own ad player. */
    static final class Manager implements AdsManager, AdPodInfo {
        private final VideoAdPlayer player;
        private final AdMediaInfo media = new AdMediaInfo(CREATIVE);
        private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
        private boolean destroyed;

        private final VideoAdPlayer.VideoAdPlayerCallback ended = new VideoAdPlayer.VideoAdPlayerCallback() {
            @Override
            public void onEnded(AdMediaInfo ended) {
                if (ended == media) {
                    tell(AdEvent.AdEventType.COMPLETED);
                    tell(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                    tell(AdEvent.AdEventType.ALL_ADS_COMPLETED);
                }
            }

            @Override
            public void onPlay(AdMediaInfo info) {
            }

            @Override
            public void onVolumeChanged(AdMediaInfo info, int volume) {
            }

            @Override
            public void onPause(AdMediaInfo info) {
            }

            @Override
            public void onAdProgress(AdMediaInfo info, VideoProgressUpdate progress) {
            }

            @Override
            public void onLoaded(AdMediaInfo info) {
            }

            @Override
            public void onResume(AdMediaInfo info) {
            }

            @Override
            public void onContentComplete() {
            }

            // A player error is ignored here, where the SDK reports an ad error and asks the
            // content to resume.
            @Override
            public void onError(AdMediaInfo info) {
            }

            @Override
            public void onBuffering(AdMediaInfo info) {
            }
        };

        Manager(VideoAdPlayer player) {
            this.player = player;
        }

        /** Tells the listeners of an event, after what runs now, unless the manager is destroyed. */
        private void tell(AdEvent.AdEventType type) {
            answer(() -> {
                if (destroyed) {
                    return;
                }
                AdEvent event = new AdEvent() {
                    @Override
                    public AdEventType getType() {
                        return type;
                    }

                    // Events carry no ad here, while the SDK's ad-level events such as LOADED,
                    // STARTED and COMPLETED return the ad they concern.
                    @Override
                    public Ad getAd() {
                        return null;
                    }

                    @Override
                    public Map<String, String> getAdData() {
                        return Collections.emptyMap();
                    }
                };
                for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
                    listener.onAdEvent(event);
                }
            });
        }

        @Override
        public void init() {
            init(null);
        }

        @Override
        public void init(AdsRenderingSettings renderingSettings) {
            // The rendering settings are ignored, where the SDK's manager applies them to how the
            // ad media is chosen and played.
            player.addCallback(ended);
            player.loadAd(media, this);
            tell(AdEvent.AdEventType.LOADED);
        }

        @Override
        public void start() {
            tell(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
            answer(() -> {
                if (!destroyed) {
                    player.playAd(media);
                }
            });
            tell(AdEvent.AdEventType.STARTED);
        }

        @Override
        public void destroy() {
            destroyed = true;
            player.removeCallback(ended);
        }

        @Override
        public void addAdEventListener(AdEvent.AdEventListener listener) {
            eventListeners.add(listener);
        }

        @Override
        public void removeAdEventListener(AdEvent.AdEventListener listener) {
            eventListeners.remove(listener);
        }

        /** The placeholder is always there: no request fails. */
        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        }

        @Override
        public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        }

        @Override
        public VideoProgressUpdate getAdProgress() {
            return player.getAdProgress();
        }

        @Override
        public List<Float> getAdCuePoints() {
            return Collections.singletonList(0f);
        }

        @Override
        public void pause() {
            player.pauseAd(media);
        }

        @Override
        public void resume() {
            player.playAd(media);
        }

        @Override
        public void skip() {
        }

        @Override
        public void discardAdBreak() {
        }

        @Override
        public void requestNextAdBreak() {
        }

        @Override
        public void clicked() {
        }

        /**
         * Null here, where the SDK's manager returns the ad being played.
         */
        @Override
        public Ad getCurrentAd() {
            return null;
        }

        @Override
        public boolean isCustomPlaybackUsed() {
            return true;
        }

        @Override
        public AdProgressInfo getAdProgressInfo() {
            return null;
        }

        @Override
        public void focus() {
        }

        @Override
        public int getTotalAds() {
            return 1;
        }

        @Override
        public int getAdPosition() {
            return 1;
        }

        @Override
        public boolean isBumper() {
            return false;
        }

        @Override
        public double getMaxDuration() {
            return -1;
        }

        @Override
        public int getPodIndex() {
            return 0;
        }

        @Override
        public double getTimeOffset() {
            return 0;
        }
    }
}
