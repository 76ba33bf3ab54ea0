package com.sydania.news.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView that supports HTML5 video, allowing to go in and out of fullscreen mode.
 *
 * You need to call {@link #setWebChromeClient(WebChromeClient)}, otherwise nothing will happen.
 */
public class VideoEnabledWebView extends WebView {

  private VideoChromeClient videoChromeClient;

  public VideoEnabledWebView(Context context) {
    this(context, null);
  }

  public VideoEnabledWebView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
    this(context, attrs, defStyle, 0);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle, int privateBrowsing) {
    super(context, attrs, defStyle, privateBrowsing);
    // Every constructor reaches here, so the bridge and JavaScript are always set up.
    initWebView();
  }

  /**
   * Indicates if the video is being displayed using a custom view (typically full-screen)
   *
   * @return true if the video is being displayed using a custom view (typically full-screen)
   */
  public boolean isVideoFullscreen() {
    // False when no VideoChromeClient has been set.
    return null != videoChromeClient && videoChromeClient.isVideoFullscreen();
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void setWebChromeClient(WebChromeClient client) {
    // Only a VideoChromeClient is remembered for the fullscreen checks; any other client is still
    // passed to the WebView.
    if (client instanceof VideoChromeClient) {
      this.videoChromeClient = (VideoChromeClient) client;
    }
    super.setWebChromeClient(client);
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initWebView() {
    // Pages call window._VideoEnabledWebView.notifyVideoEnd() to leave the custom view when a
    // video ends.
    addJavascriptInterface(new VideoEndBridge(), "_VideoEnabledWebView");
    getSettings().setJavaScriptEnabled(true);
  }

  public class VideoEndBridge {

    @JavascriptInterface
    public void notifyVideoEnd() {

      // Go to UI thread
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          if (null != videoChromeClient) {
            videoChromeClient.onHideCustomView();
          }
        }
      });
    }
  }
}
