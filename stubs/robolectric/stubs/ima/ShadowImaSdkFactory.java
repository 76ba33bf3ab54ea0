/*
 * Stand-in for the IMA SDK's ad service (interactivemedia 3.22.0 is the real library; its loader runs
 * the service in a WebView, which does nothing here), handed in as a Robolectric shadow of
 * ImaSdkFactory (named in robolectric.properties): the ads loader it creates is PlaceholderVideoAds'.
 * The factory's other parts (display container, settings, requests) are the library's own.
 */
package stubs.ima;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ImaSdkFactory.class, isInAndroidSdk = false)
public class ShadowImaSdkFactory {

    @Implementation
    protected AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
        return new PlaceholderVideoAds.Loader(settings, container);
    }
}
