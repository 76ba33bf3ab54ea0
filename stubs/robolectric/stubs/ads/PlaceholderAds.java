/*
 * Stand-in for the Google Mobile Ads service (play-services-ads 19.0.1 is the real library; the ad
 * service behind it can't be had here). The shadows in this folder hand it in where the library would
 * reach its service: every ad request is answered, a moment later on the main thread as the service
 * would, with a plain placeholder ad, so the app's listeners, visibility and analytics paths run.
 */
package stubs.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PlaceholderAds {

    private PlaceholderAds() {
    }

    /** Runs the service's answer on the main thread, after the request returns. */
    static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Fills a banner's view with the placeholder creative and tells its listener; a tap on the
     * creative opens the ad outside the app, as a tapped banner does.
     */
    static void loadBanner(ViewGroup adView, AdListener listener) {
        answer(() -> {
            adView.removeAllViews();
            TextView creative = creative(adView.getContext());
            if (listener != null) {
                creative.setOnClickListener(v -> {
                    listener.onAdClicked();
                    listener.onAdOpened();
                    listener.onAdLeftApplication();
                });
            }
            adView.addView(creative, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    /** The placeholder creative: a grey box that says it is an ad. */
    static TextView creative(Context context) {
        TextView view = new TextView(context);
        view.setText("Placeholder ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    /**
     * A placeholder native ad of a custom template: text assets answer from the placeholder's own
     * texts, image assets are plain colours; impressions and clicks reach the request's listener.
     */
    static final class TemplateAd implements NativeCustomTemplateAd {
        private static final Map<String, String> TEXTS = new LinkedHashMap<>();
        private static final Map<String, Integer> IMAGES = new LinkedHashMap<>();

        static {
            TEXTS.put("Headline", "Placeholder ad");
            TEXTS.put("Body", "A stand-in for a native ad.");
            TEXTS.put("Starrating", "4.0");
            TEXTS.put("Store", "Store");
            TEXTS.put("Price", "Free");
            TEXTS.put("Calltoaction", "Install");
            IMAGES.put("Image", Color.LTGRAY);
            IMAGES.put("Appicon", Color.DKGRAY);
        }

        private final String templateId;
        private final AdListener listener;
        private final OnCustomClickListener clickListener;
        private boolean impressionRecorded;

        TemplateAd(String templateId, AdListener listener, OnCustomClickListener clickListener) {
            this.templateId = templateId;
            this.listener = listener;
            this.clickListener = clickListener;
        }

        @Override
        public CharSequence getText(String assetName) {
            return TEXTS.get(assetName);
        }

        @Override
        public NativeAd.Image getImage(String assetName) {
            Integer color = IMAGES.get(assetName);
            return color == null ? null : new NativeAd.Image() {
                @Override
                public Drawable getDrawable() {
                    return new ColorDrawable(color);
                }

                @Override
                public Uri getUri() {
                    return Uri.EMPTY;
                }

                @Override
                public double getScale() {
                    return 1;
                }
            };
        }

        @Override
        public VideoController getVideoController() {
            return null;
        }

        @Override
        public MediaView getVideoMediaView() {
            return null;
        }

        @Override
        public List<String> getAvailableAssetNames() {
            List<String> names = new ArrayList<>(TEXTS.keySet());
            names.addAll(IMAGES.keySet());
            return names;
        }

        @Override
        public String getCustomTemplateId() {
            return templateId;
        }

        @Override
        public void performClick(String assetName) {
            if (clickListener != null) {
                clickListener.onCustomClick(this, assetName);
            } else if (listener != null) {
                listener.onAdClicked();
                listener.onAdLeftApplication();
            }
        }

        @Override
        public void recordImpression() {
            if (!impressionRecorded && listener != null) {
                impressionRecorded = true;
                listener.onAdImpression();
            }
        }

        @Override
        public DisplayOpenMeasurement getDisplayOpenMeasurement() {
            return null;
        }

        @Override
        public void destroy() {
        }
    }
}
