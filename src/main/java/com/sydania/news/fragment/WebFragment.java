/*
 * Shows a single link from the fragment arguments in an embedded WebView, with a spinner while it
 * loads and a failure view on error. onCreateView wires the views and WebView callbacks but loads
 * nothing; the page loads in onResume whenever isStale reports it, and again when the refresh
 * action is chosen. onPageFinished sets staleAfter to five minutes ahead, which is what stops
 * later resumes from reloading. onDetach destroys the WebView, so no load may run after that.
 */
package com.sydania.news.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.ViewIds;

import com.sydania.news.model.config.Section;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;

/**
 * Web Fragment
 */
public final class WebFragment extends Fragment {

    private static final String LOG_TAG = "WebFragment";

    /**
     * Only one of progressBar, loadFailedView and a visible webView is meant to show at a time;
     * the WebViewClient callbacks switch between them.
     */
    protected ProgressBar progressBar;
    protected TextView loadFailedView;

    protected String link;
    protected Section section;
    /**
     * Null until the first page finishes, so isStale treats the very first resume as stale and
     * loads.
     */
    protected Calendar staleAfter;
    protected WebView webView;


    /**
     * Turns on pinch and gesture zoom but hides the on-screen zoom buttons where the platform can
     * hide them.
     */
    private void configureZoom(WebSettings settings) {
        settings.setBuiltInZoomControls(true);

        // setDisplayZoomControls is only called on API 11 and later, so older versions keep the
        // visible buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
    }

    /**
     * Reaches setDomStorageEnabled through reflection, so a missing or failing setter is only
     * logged and the page still loads without DOM storage.
     */
    private void enableDomStorage(WebSettings settings) {
        try {
            settings.getClass().getMethod("setDomStorageEnabled", Boolean.TYPE).invoke(settings, Boolean.TRUE);
        } catch (NoSuchMethodException e) {
            Log.d(LOG_TAG, "Dom storage not available: " + e);
        } catch (InvocationTargetException e) {
            Log.w(LOG_TAG, "Invocation of method for dom storage failed: " + e);
        } catch (IllegalAccessException e) {
            Log.w(LOG_TAG, "Dom storage failed with illegal access: " + e);
        } catch (Exception e) {
            // Catches anything the three specific catches above miss, so no reflection problem
            // escapes loadPage.
            Log.d(LOG_TAG, "Could not enable dom storage: " + e);
        }
    }

    /**
     * True when no page has finished yet or the current time is past staleAfter; for example, a
     * page finished at 12:00:00 is stale from just after 12:05:00.
     */
    private boolean isStale() {
        return staleAfter == null || Calendar.getInstance().after(staleAfter);
    }

    /**
     * Each load starts from a cleared history and a cleared cache (including disk files), so back
     * navigation and cached content never carry over between refreshes.
     */
    private void loadPage() {
        webView.clearHistory();
        webView.clearCache(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        configureZoom(settings);
        settings.setUseWideViewPort(true);

        // Only these four exact endings count as images; a link ending in ".Jpg" or ".jpeg" takes
        // the ordinary page path.
        if (link.endsWith(".gif") || link.endsWith(".GIF") || link.endsWith(".jpg") || link.endsWith(".JPG")) {
            // The link is HTML-escaped before it goes into the src attribute, so quotes or
            // ampersands in it cannot break the generated markup.
            String embeddedImage = "<html><meta name=\"viewport\"content=\"width=device-width\"/><body style=\"background-color:black;margin:0;padding:0\"><center><img src=\"" + TextUtils.htmlEncode(link) + "\"\"></center></body></html>";

            webView.setBackgroundColor(Color.BLACK);
            // A null base URL means the generated page has no origin of its own; the image URL
            // inside it is absolute, so it still loads.
            webView.loadDataWithBaseURL(null, embeddedImage, "text/html", "utf-8", null);

        } else {

            // Script, DOM storage, overview mode and geolocation are enabled only for real pages,
            // not for the generated image page.
            enableDomStorage(settings);
            settings.setLoadWithOverviewMode(true);
            settings.setGeolocationEnabled(true);
            settings.setJavaScriptEnabled(true);

            webView.loadUrl(link);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //load common options for all sections
        inflater.inflate(MenuIds.section_actions, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, before the layout is built; loadPage later uses link, so the
        // fragment expects a "link" argument.
        final Bundle args = getArguments();
        if (args != null) {
            section = args.getParcelable("section");
            link = args.getString("link");
        }

        View layout = inflater.inflate(LayoutIds.fragment_web, container, false);
        progressBar = layout.findViewById(ViewIds.loadProgress);
        loadFailedView = layout.findViewById(ViewIds.loadFailed);
        webView = layout.findViewById(ViewIds.webView);

        // The client drives the three visual states and decides which URLs leave the WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);
                staleAfter = Calendar.getInstance();
                // Sets the five-minute freshness window; onResume within it keeps the current page
                // instead of reloading.
                staleAfter.add(Calendar.SECOND, 300); //stale after 300 seconds
                Log.d(LOG_TAG, "Finished page download: " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Each new start resets to the loading state, hiding any earlier failure view.
                webView.setVisibility(View.VISIBLE);
                loadFailedView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                Log.d(LOG_TAG, "Started page download: " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // The WebView itself is hidden on error so the failure view replaces the partial
                // page.
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                loadFailedView.setVisibility(View.VISIBLE);
                Log.d(LOG_TAG, "Page download error: " + description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links whose scheme LinkFragment treats as native are handed to
                // LinkFragment.navigate and cancelled here; returning false lets every other URL
                // load inside the WebView.
                if (url != null && LinkFragment.hasNativeScheme(Uri.parse(url))) {
                    LinkFragment.navigate(url, getActivity());
                    return true;
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // asks the user before granting geolocation access to the requesting origin
                if (getActivity() == null) {
                    // With no activity to host a dialog, the origin is refused at once so the page
                    // is not left waiting for an answer.
                    callback.invoke(origin, false, false);
                    return;
                }
                new AlertDialog.Builder(getActivity())
                        .setMessage("Allow " + origin + " to access your location?")
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The retain flag is false in all three answers, so the choice is
                                // not remembered and the next request from the origin asks again.
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog without a button counts as a refusal, so
                                // the callback is answered on every path.
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
        });
        webView.requestFocus(View.FOCUS_DOWN);
        // Gives the WebView focus on touch down and up so it can take key input from page fields.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        view.requestFocus();
                    }
                }
                // Returning false leaves the touch to the WebView's own handling, such as
                // scrolling and link taps.
                return false;
            }
        });

        // Required for onCreateOptionsMenu to be called, which adds the section actions including
        // refresh.
        setHasOptionsMenu(true);

        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // webView is only null if onCreateView never ran; after destroy the WebView must not be
        // used again.
        if (webView != null) {
            webView.destroy();
        }
        Log.d(LOG_TAG, "WebView destroyed");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_refresh) {
            loadPage();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on the first resume and on any resume more than five minutes after the last
        // finished load.
        if (isStale()) {
            loadPage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the WebView's back and forward list in the outgoing bundle.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

}
