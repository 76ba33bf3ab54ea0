/*
 * Stand-in for the Google Mobile Ads service behind AdView (see PlaceholderAds): a banner request is
 * answered with the placeholder creative.
 */
package stubs.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(className = "com.google.android.gms.ads.BaseAdView", isInAndroidSdk = false)
public class ShadowBaseAdView extends ShadowViewGroup {
    private AdListener listener;

    @Implementation
    protected void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void loadAd(AdRequest request) {
        PlaceholderAds.loadBanner(realViewGroup, listener);
    }
}
