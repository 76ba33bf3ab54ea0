/*
 * Shows one native ad in a list row using either a content layout or an install layout; each bind
 * method leaves exactly one of them visible. Custom template ads are bound by reading named text
 * and image assets and forwarding taps to performClick with an asset name. Unified ads have their
 * assets placed in views, which are then registered with the UnifiedNativeAdView. NativeAdManager
 * decides which layout an ad uses, and hide and show collapse or restore the whole row.
 */
package com.sydania.news.widget.nativead;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.ads.nativead.NativeAdManager;
import com.sydania.news.widget.CustomTextView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.resources.ViewIds;

import java.util.List;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    private CustomTextView contentHeadline;
    private CustomTextView contentBody;
    private ImageView contentImage;
    /**
     * Wrapper that a unified ad and its registered asset views are attached to; template ads do
     * not use it.
     */
    private UnifiedNativeAdView nativeAdView;
    private ConstraintLayout root;
    private ConstraintLayout contentAdLayout;
    private CustomTextView installHeadline;
    private RatingBar installRating;
    private CustomTextView installStore;
    private CustomTextView installPrice;
    private ImageView installImage;
    private ImageView installAppIcon;
    private Button installCtaButton;
    private ConstraintLayout installAdLayout;

    public NativeAdViewHolder(View itemView) {
        super(itemView);
        nativeAdView = itemView.findViewById(ViewIds.layout_unified_native_ad);
        root = itemView.findViewById(ViewIds.frn_layout_root);
        contentAdLayout = itemView.findViewById(ViewIds.frn_layout_native_content_ad);
        contentImage = itemView.findViewById(ViewIds.frn_content_ad_image_main);
        contentHeadline = itemView.findViewById(ViewIds.frn_content_ad_text_headline);
        contentBody = itemView.findViewById(ViewIds.frn_content_ad_text_body);
        installAdLayout = itemView.findViewById(ViewIds.frn_layout_native_install_ad);
        installImage = itemView.findViewById(ViewIds.frn_install_ad_main_image);
        installHeadline = itemView.findViewById(ViewIds.frn_install_ad_text_headline);
        installPrice = itemView.findViewById(ViewIds.frn_install_ad_price);
        installStore = itemView.findViewById(ViewIds.frn_install_ad_store);
        installRating = itemView.findViewById(ViewIds.frn_install_ad_rating_bar);
        installAppIcon = itemView.findViewById(ViewIds.frn_install_ad_app_icon);
        installCtaButton = itemView.findViewById(ViewIds.frn_install_ad_button_cta);
    }

    private void bindContentTemplateAd(final NativeCustomTemplateAd ad) {
        contentAdLayout.setVisibility(View.VISIBLE);
        installAdLayout.setVisibility(View.GONE);

        // Any tap on the content layout is reported as a tap on the Image asset.
        contentAdLayout.setOnClickListener(
                v -> ad.performClick("Image"));

        contentHeadline.setText(ad.getText("Headline"));
        contentBody.setText(ad.getText("Body"));

        NativeAd.Image image = ad.getImage("Image");
        if (image != null) {
            contentImage.setImageDrawable(image.getDrawable());
        }
    }

    private void bindInstallTemplateAd(final NativeCustomTemplateAd ad) {
        contentAdLayout.setVisibility(View.GONE);
        installAdLayout.setVisibility(View.VISIBLE);

        installAdLayout.setOnClickListener(
                v -> ad.performClick("Image"));

        installHeadline.setText(ad.getText("Headline"));
        CharSequence ratings = ad.getText("Starrating");
        // The rating is only set from a non-empty Starrating text, which must parse as a float,
        // e.g. "4.5"; a non-numeric text makes parseFloat throw. When the text is null or empty,
        // the bar keeps its earlier value.
        if (ratings != null && !ratings.equals("")) {
            installRating.setRating(Float.parseFloat(ratings.toString()));
        }
        installStore.setText(ad.getText("Store"));
        installPrice.setText(ad.getText("Price"));

        NativeAd.Image image = ad.getImage("Image");
        if (image != null) {
            installImage.setImageDrawable(image.getDrawable());
        }

        image = ad.getImage("Appicon");
        if (image != null) {
            installAppIcon.setImageDrawable(image.getDrawable());
            // The icon click handler is only attached when an Appicon asset exists.
            installAppIcon.setOnClickListener(v -> ad.performClick("Appicon"));
        }

        installCtaButton.setText(ad.getText("Calltoaction"));
        // The call-to-action button reports its own asset name, separate from the Image clicks of
        // the layout.
        installCtaButton.setOnClickListener(v -> ad.performClick("Calltoaction"));
    }

    private void bindContentAd(UnifiedNativeAd nativeAd) {
        contentAdLayout.setVisibility(View.VISIBLE);
        installAdLayout.setVisibility(View.GONE);

        contentHeadline.setText(nativeAd.getHeadline());
        // Each asset view is registered with nativeAdView after its content is set. setNativeAd is
        // called last, once all asset views are registered.
        nativeAdView.setHeadlineView(contentHeadline);

        contentBody.setText(nativeAd.getBody());
        nativeAdView.setBodyView(contentBody);

        List<NativeAd.Image> images = nativeAd.getImages();
        // Only the first image is used. An empty list or a null first entry leaves the image view
        // unregistered and showing its earlier drawable.
        if (images.size() > 0) {
            NativeAd.Image contentImageImage = images.get(0);
            if (contentImageImage != null) {
                contentImage.setImageDrawable(contentImageImage.getDrawable());
                nativeAdView.setImageView(contentImage);
            }
        }

        nativeAdView.setNativeAd(nativeAd);
    }

    private void bindInstallAd(UnifiedNativeAd nativeAd) {
        contentAdLayout.setVisibility(View.GONE);
        installAdLayout.setVisibility(View.VISIBLE);

        installHeadline.setText(nativeAd.getHeadline());
        nativeAdView.setHeadlineView(installHeadline);

        // getStarRating() may be null, in which case the rating bar keeps its earlier value.
        Double starRating = nativeAd.getStarRating();
        if (starRating != null) {
            installRating.setRating(starRating.floatValue());
        }
        nativeAdView.setStarRatingView(installRating);

        installPrice.setText(nativeAd.getPrice());
        nativeAdView.setPriceView(installPrice);

        installStore.setText(nativeAd.getStore());
        nativeAdView.setStoreView(installStore);

        installCtaButton.setText(nativeAd.getCallToAction());
        nativeAdView.setCallToActionView(installCtaButton);

        // The ad's icon goes into installImage, which is registered as the icon view. The first
        // media image goes into installAppIcon, which is registered as the image view.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            installImage.setImageDrawable(icon.getDrawable());
        }
        nativeAdView.setIconView(installImage);

        List<NativeAd.Image> images = nativeAd.getImages();
        if (images.size() > 0) {
            NativeAd.Image appIconImage = images.get(0);
            if (appIconImage != null) {
                installAppIcon.setVisibility(View.VISIBLE);
                installAppIcon.setImageDrawable(appIconImage.getDrawable());
                nativeAdView.setImageView(installAppIcon);
            }
        } else {
            // An empty image list hides installAppIcon, while a null first image leaves its
            // visibility unchanged.
            installAppIcon.setVisibility(View.GONE);
        }

        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Collapses the row to zero height and removes it from layout; show undoes both steps.
     */
    public void hide() {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.height = 0;
        itemView.setVisibility(View.GONE);
    }

    public void populateNativeAd(final NativeCustomTemplateAd ad) {
        // Template ads record their impression here before binding, each time this method is
        // called.
        ad.recordImpression();

        NativeAdManager adManager = NativeAdManager.getInstance();
        if (adManager.isContentAd(ad))
            bindContentTemplateAd(ad);
        else
            bindInstallTemplateAd(ad);
    }

    public void populateUnifiedNativeAd(UnifiedNativeAd nativeAd) {
        NativeAdManager adManager = NativeAdManager.getInstance();
        if (adManager.isContentAd(nativeAd))
            bindContentAd(nativeAd);
        else
            bindInstallAd(nativeAd);
    }

    public void setBackgroundColor(@Nullable Integer color) {
        // Null falls back to white, and the same colour is also used as the background of
        // installImage.
        root.setBackgroundColor(color == null ? Color.WHITE : color);
        installImage.setBackgroundColor(color == null ? Color.WHITE : color);
    }

    /**
     * Only the text views change colour; the call-to-action button and the rating bar keep their
     * own colours.
     */
    public void setForegroundColor(int color) {
        contentHeadline.setTextColor(color);
        contentBody.setTextColor(color);
        installStore.setTextColor(color);
        installPrice.setTextColor(color);
        installHeadline.setTextColor(color);
    }

    public void show() {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.setVisibility(View.VISIBLE);
    }
}
