/*
 * Stand-in for the Google Mobile Ads service behind AdLoader.Builder (see PlaceholderAds and
 * ShadowAdLoader): keeps what the loader is built to ask for, without the library's own loader.
 */
package stubs.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(value = AdLoader.Builder.class, isInAndroidSdk = false)
public class ShadowAdLoaderBuilder {
    private Context context;
    private String templateId;
    private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener templateListener;
    private NativeCustomTemplateAd.OnCustomClickListener clickListener;
    private AdListener adListener;
    @RealObject
    private AdLoader.Builder builder;

    @Implementation
    protected void __constructor__(Context context, String adUnitId) {
        // The ad unit id is dropped here, where the library's builder sends it with each ad
        // request.
        this.context = context;
    }

    @Implementation
    protected AdLoader.Builder forCustomTemplateAd(String templateId,
            NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener listener,
            NativeCustomTemplateAd.OnCustomClickListener clickListener) {
        // Only the first custom template is kept and later calls change nothing, whereas the
        // library's builder accepts several template ids, each with its own listeners.
        if (this.templateListener == null) {
            this.templateId = templateId;
            this.templateListener = listener;
            this.clickListener = clickListener;
        }
        return self();
    }

    @Implementation
    protected AdLoader.Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        // The listener is dropped, so no unified native ad is ever delivered by this stub, unlike
        // the library's loader.
        return self();
    }

    @Implementation
    protected AdLoader.Builder withAdListener(AdListener listener) {
        this.adListener = listener;
        return self();
    }

    @Implementation
    protected AdLoader.Builder withCorrelator(Correlator correlator) {
        return self();
    }

    @Implementation
    protected AdLoader build() {
        AdLoader loader;
        try {
            // The loader's own constructor takes the library's internal loader, which the
            // stand-in doesn't need.
            loader = Shadow.newInstance(AdLoader.class, new Class<?>[] {Context.class,
                    Class.forName("com.google.android.gms.internal.ads.zzvp")}, new Object[] {context, null});
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowAdLoader shadow = Shadow.extract(loader);
        shadow.templateId = templateId;
        shadow.templateListener = templateListener;
        shadow.clickListener = clickListener;
        shadow.adListener = adListener;
        return loader;
    }

    private AdLoader.Builder self() {
        return builder;
    }
}
