/*
 * Stand-in for the Google Mobile Ads service behind PublisherAdView (see PlaceholderAds): a banner
 * request is answered with the placeholder creative.
 */
package stubs.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(value = PublisherAdView.class, isInAndroidSdk = false)
public class ShadowPublisherAdView extends ShadowViewGroup {
    private AdListener listener;

    @Implementation
    protected void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored; the real view sends it to the ad server.
     */
    @Implementation
    protected void loadAd(PublisherAdRequest request) {
        PlaceholderAds.loadBanner(realViewGroup, listener);
    }
}
