package com.sydania.news.widget;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * A chrome client that plays a web page's HTML5 video full screen: the page's custom view is shown
 * in videoLayout in place of nonVideoLayout until the video leaves full screen, by the page, by
 * {@link #onBackPressed()} or by the page's notifyVideoEnd bridge.
 */
public class VideoChromeClient extends WebChromeClient {

    /**
     * Hears when the video enters or leaves full screen.
     */
    public interface FullscreenToggleListener {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;

    private boolean videoFullscreen;
    private View customView;
    private CustomViewCallback customViewCallback;
    private FullscreenToggleListener toggleListener;

    /**
     * @param nonVideoLayout the view hidden while the video is full screen
     * @param videoLayout the view group the video is shown in
     * @param loadingView the view shown while the video loads, or null
     * @param webView the web view playing the video, which takes this client through
     *                setWebChromeClient
     */
    public VideoChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
                             VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public boolean isVideoFullscreen() {
        return videoFullscreen;
    }

    public void setOnToggledFullscreen(FullscreenToggleListener listener) {
        this.toggleListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (videoLayout == null) {
            // nowhere to show the video: let the page carry on inline
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        // The callback is kept to tell WebView when the video leaves full screen.
        customViewCallback = callback;
        videoFullscreen = true;

        // INVISIBLE rather than GONE keeps the page laid out, so it comes back unchanged.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);

        if (toggleListener != null) {
            toggleListener.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // When not full screen this does nothing, so a repeated hide, from the page or from
        // onBackPressed, is ignored.
        if (!videoFullscreen) {
            return;
        }
        videoFullscreen = false;

        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(customView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        customView = null;

        if (customViewCallback != null) {
            // Tells WebView the custom view is gone. Clearing it afterwards means it is called at
            // most once per video.
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        if (toggleListener != null) {
            toggleListener.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView != null) {
            // The same view is shown and handed to WebView each time.
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    /**
     * Leaves full screen if the video is in it.
     *
     * @return true when the back press was used for that
     */
    public boolean onBackPressed() {
        if (videoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
