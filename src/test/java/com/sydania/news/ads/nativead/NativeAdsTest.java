/*
 * Loads native ads through NativeAdManager with a chosen install-ad percentage and checks how they
 * reach list rows. loaded() installs a config, initializes the manager with a NativeAd block
 * parsed by Gson and an ad unit, swaps its private random for one that alternates between the
 * lowest and highest value, then loads ads and idles the main looper so the queue fills. One test
 * binds two ad rows through a NativeAdAdapter and checks the layout each row shows and the hits
 * recorded; the other takes an ad straight from the manager.
 */
package com.sydania.news.ads.nativead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.gson.Gson;
import com.sydania.news.AppConfigs;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.widget.list.NativeAdAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import app.resources.ViewIds;

/** Native ads: queued from the ads stand-in, split into content and install ads, served to list rows. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The manager started with the given install share, drawing 0, 99, 0, 99... from its random. */
    private static NativeAdManager loaded(int appInstallAdsPercentage) throws Exception {
        AppConfigs.use("{\"customer\": {\"id\": \"sydania\"}, \"tracking\": {\"googleTrackingId\": \"UA-PARTNER-1\"}}");
        AppConfigs.startAnalytics();
        NativeAdManager manager = NativeAdManager.getInstance().initialize(new Gson().fromJson(
                "{\"appInstallAdsPercentage\": " + appInstallAdsPercentage + "}", Advertising.NativeAd.class), "/1234/native");
        // The random is replaced after initialize and before loadAds, so the draws made while
        // loading come from this sequence.
        Field random = NativeAdManager.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(manager, new Random() {
            private int draws;

            @Override
            public int nextInt(int bound) {
                // Even draws give 0 and odd draws bound - 1, so with a bound of 100 the draws run
                // 0, 99, 0, 99; at 50 percent this yields an install ad first and then a content
                // ad.
                return draws++ % 2 == 0 ? 0 : bound - 1;
            }
        });
        manager.loadAds();
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void listRowsShowQueuedInstallAndContentAds() throws Exception {
        loaded(50);
        int mark = AppConfigs.hitCount();
        // The anonymous adapter reports two rows, both of view type 100, the type these rows are
        // created with.
        NativeAdAdapter adapter = new NativeAdAdapter(context) {
            @Override
            public int getItemCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return 100;
            }
        };
        FrameLayout list = new FrameLayout(context);
        RecyclerView.ViewHolder install = adapter.onCreateViewHolder(list, 100);
        RecyclerView.ViewHolder content = adapter.onCreateViewHolder(list, 100);

        // Binding takes ads from the manager in queue order: the install ad goes to the first row,
        // the content ad to the second.
        adapter.onBindViewHolder(install, 0);
        adapter.onBindViewHolder(content, 1);

        assertEquals(View.VISIBLE, install.itemView.findViewById(ViewIds.frn_layout_native_install_ad).getVisibility());
        assertEquals("Install", ((TextView) install.itemView.findViewById(ViewIds.frn_install_ad_button_cta)).getText().toString());
        assertEquals(View.GONE, content.itemView.findViewById(ViewIds.frn_layout_native_install_ad).getVisibility());
        assertEquals("Placeholder ad", ((TextView) content.itemView.findViewById(ViewIds.frn_content_ad_text_headline)).getText().toString());
        // Each bound row recorded a view hit; clicking the content ad's layout adds one open hit.
        content.itemView.findViewById(ViewIds.frn_layout_native_content_ad).performClick();
        assertEquals(Arrays.asList("view_advertisement native", "view_advertisement native", "open_advertisement native"),
                AppConfigs.hitsSince(mark));
    }

    @Test
    public void noInstallAdIsServedAtZeroPercent() throws Exception {
        NativeAdManager manager = loaded(0);

        // At 0 percent the ad taken is a custom template ad, checked by its template id.
        NativeCustomTemplateAd ad = (NativeCustomTemplateAd) manager.getNativeAd();

        assertEquals("11747892", ad.getCustomTemplateId());
    }
}
