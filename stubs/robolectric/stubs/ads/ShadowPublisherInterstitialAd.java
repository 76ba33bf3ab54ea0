/*
 * Stand-in for the Google Mobile Ads service behind PublisherInterstitialAd (see PlaceholderAds): a
 * request loads a placeholder interstitial; showing it opens it, and as no one is there to look at
 * it, it closes again at once.
 */
package stubs.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PublisherInterstitialAd.class, isInAndroidSdk = false)
public class ShadowPublisherInterstitialAd {
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    @Implementation
    protected void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored; the real ad sends it to the ad server.
     */
    @Implementation
    protected void loadAd(PublisherAdRequest request) {
        loading = true;
        PlaceholderAds.answer(() -> {
            loading = false;
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    @Implementation
    protected boolean isLoading() {
        return loading;
    }

    @Implementation
    protected boolean isLoaded() {
        return loaded;
    }

    @Implementation
    protected void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            PlaceholderAds.answer(listener::onAdClosed);
        }
    }
}
