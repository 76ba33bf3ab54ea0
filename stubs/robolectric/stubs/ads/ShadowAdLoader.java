/*
 * Stand-in for the Google Mobile Ads service behind AdLoader (see PlaceholderAds): a native ad request
 * is answered with a placeholder ad of the first custom template the loader asks for, or fails with
 * "no fill" when it asks for none.
 */
package stubs.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AdLoader.class, isInAndroidSdk = false)
public class ShadowAdLoader {
    String templateId;
    NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener templateListener;
    NativeCustomTemplateAd.OnCustomClickListener clickListener;
    AdListener adListener;

    @Implementation
    protected void loadAd(PublisherAdRequest request) {
        PlaceholderAds.answer(() -> {
            if (templateListener != null) {
                templateListener.onCustomTemplateAdLoaded(
                        new PlaceholderAds.TemplateAd(templateId, adListener, clickListener));
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
