/*
 * Holds the app's ad configuration as Gson reads it from JSON, with one nested type per ad
 * placement or ad setting. For most placements, whether the nested object is present decides
 * whether that placement is on; the is...Enabled methods only test for null. Lists default to
 * empty when their key is absent, and the getters hand back only the first entry. postInitialize
 * must be called once after parsing to normalise the interstitial frequency. AdTarget is
 * Parcelable so Section can carry targets inside its own parcel.
 */
package com.sydania.news.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A class containing all types of advertising options that provide ad configuration to the
 * application.
 */
public final class Advertising {

    /**
     * Gson fills adSplit and vastUrl straight from JSON; a missing adSplit stays 0.
     */
    public static final class VideoAd {

        @SerializedName("adSplit")
        public int adSplit;

        @SerializedName("vastUrl")
        public String vastUrl;

    }

    /**
     * The initializer only matters when the "networks" key is absent; an explicit JSON null still
     * leaves this field null, which getAdNetwork guards against.
     */
    @SerializedName("networks")
    private List<AdNetwork> networks = new ArrayList<>();
    @SerializedName("videoAds")
    public List<VideoAd> videoAds = new ArrayList<>();
    @SerializedName("bannerAd")
    public BannerAd bannerAd;
    @SerializedName("inlineAd")
    public InlineAd inlineAd;
    @SerializedName("interstitialAd")
    public InterstitialAd interstitialAd;
    @SerializedName("splashAd")
    public SplashAd splashAd;
    @SerializedName("nativeAd")
    public NativeAd nativeAd;
    @SerializedName("adTargets")
    public List<AdTarget> adTargets = new ArrayList<>();
    @SerializedName("launchSponsorship")
    public LaunchSponsorship launchSponsorship;
    @SerializedName("contentPageInlineAd")
    public ContentPageInlineAd contentPageInlineAd;

    /**
     * Returns the first network, or null when the list is null or empty; later entries are reached
     * only through getAdNetworks.
     */
    public AdNetwork getAdNetwork() {
        return networks == null || networks.size() <= 0 ? null : networks.get(0);
    }

    public List<AdNetwork> getAdNetworks() {
        return networks;
    }

    public AdTarget getAdTarget() {
        return adTargets == null || adTargets.size() <= 0 ? null : adTargets.get(0);
    }

    /**
     * Any JSON object turns the banner on, even an empty one: "bannerAd": {} gives a non-null
     * BannerAd and true here.
     */
    public boolean isBannerAdEnabled() {
        return bannerAd != null;
    }

    public boolean isInlineAdEnabled() {
        return inlineAd != null;
    }

    public boolean isInterstitialAdsEnabled() {
        return interstitialAd != null;
    }

    /**
     * A launch sponsorship alone is enough, so this is true even when no splashAd object was sent.
     */
    public boolean isSplashAdsEnabled() {
        return splashAd != null || launchSponsorship != null;
    }

    /**
     * Collapses every frequency below 1 to the single value -1, e.g. 0 or -5 become -1 while 3
     * stays 3; without it, callers would see several forms of "no frequency".
     */
    public void postInitialize() {
        if (isInterstitialAdsEnabled() && interstitialAd.adFrequency < 1) {
            interstitialAd.adFrequency = -1;
        }
    }

    public static final class AdNetwork {

        @SerializedName("adNetworkKey")
        public String adNetworkKey;
        @SerializedName("partnerKey")
        public String partnerKey;
        @SerializedName("adSplit")
        public int adSplit;
        @SerializedName("type")
        public String type;

    }

    public static final class BannerAd {

        /**
         * The JSON key is autoHideBanner although the field is autoHide; true applies when the key
         * is left out.
         */
        @SerializedName("autoHideBanner")
        public boolean autoHide = true;

    }

    public static final class InterstitialAd {

        /**
         * -1 stays when the key is missing, and postInitialize also maps any value below 1 to -1.
         */
        @SerializedName("adFrequency")
        public int adFrequency = -1;
        @SerializedName("triggerEvent")
        public String triggerEvent;

    }

    public static final class InlineAd {

        @SerializedName("inlineLocation")
        public int inlineLocation = 3;

    }

    public static final class SplashAd {


    }

    public static final class NativeAd {

        /**
         * Integer.MAX_VALUE is kept when the key is missing.
         */
        @SerializedName("frequencyIndex")
        public int frequencyIndex = Integer.MAX_VALUE;

        @SerializedName("appInstallAdsPercentage")
        public int appInstallAdsPercentage = 0;

    }

    public static final class LaunchSponsorship {

        /**
         * These are static, so Gson neither reads nor writes them; they are plain string values
         * beside the parsed triggerEvents list.
         */
        public static String coldLaunchTrigger = "cold-launch";
        public static String foregroundTrigger = "foreground";

        @SerializedName("image")
        public LaunchImage image;
        @SerializedName("triggerEvents")
        public List<String> triggerEvents;
        @SerializedName("showDuration")
        public int showDuration;
        @SerializedName("maxTimeBetweenPresentation")
        public int maxTimeBetweenPresentation;
        @SerializedName("minTimeBetweenPresentation")
        public int minTimeBetweenPresentation;
        @SerializedName("showProbability")
        public int showProbability;

        public static final class LaunchImage {

            /**
             * Static fields like these are skipped by Gson; the parsed position is the separate
             * string field below.
             */
            public static int positionTop = 1;
            public static int positionMiddle = 2;
            public static int positionBottom = 3;
            public static String defaultPosition = "bottom";

            @SerializedName("sources")
            public List<ImageSource> sources;
            @SerializedName("position")
            public String position;

            public static class ImageSource {
                @SerializedName("scale")
                public int scale;
                @SerializedName("url")
                public String url;
            }
        }

    }

    public static final class ContentPageInlineAd {

        @SerializedName("triggerEvents")
        public List<String> triggerEvents;

    }

    /**
     * Fields are written as type then target, and the Parcel constructor reads them in that same
     * order; changing one side alone would swap the two values.
     */
    public static final class AdTarget implements Parcelable {

        @SerializedName("type")
        public String type;
        @SerializedName("target")
        public String target;

        public AdTarget(String target) {
            this.target = target;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(target);
        }

        protected AdTarget(Parcel in) {
            type = in.readString();
            target = in.readString();
        }

        public static final Creator<AdTarget> CREATOR = new Creator<AdTarget>() {
            @Override
            public AdTarget createFromParcel(Parcel in) {
                return new AdTarget(in);
            }

            @Override
            public AdTarget[] newArray(int size) {
                return new AdTarget[size];
            }
        };
    }

}
