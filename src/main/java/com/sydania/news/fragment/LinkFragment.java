/*
 * Opens a link in another app through an ACTION_VIEW intent, taking the link either from the
 * fragment arguments or from a string passed to the static helpers. The instance methods read
 * "link" and "type" from the arguments, turn the type into a MIME type and pass both to the static
 * navigate. The static navigate parses and normalises the URI, drops any scheme that
 * hasSupportedScheme rejects, and starts the activity for a result. When the "isDefault" argument
 * is true, the fragment navigates as soon as its view is created, using request code 302 instead
 * of 301.
 */
package com.sydania.news.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;

import com.sydania.news.activity.BaseActivity;

import org.apache.commons.lang3.StringUtils;

public final class LinkFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // This runs before the layout is inflated. If the host is a BaseActivity and the launch
        // succeeds, the host is already finishing when this view is returned.
        if (args != null && Boolean.valueOf(args.getBoolean("isDefault"))) {
            navigate(getActivity(), 302);
        }

        View view = inflater.inflate(LayoutIds.fragment_link, container, false);
        return view;
    }

    public void navigate(Activity activity) {
        navigate(activity, 301);
    }

    public void navigate(Activity activity, int activityRequestCode) {
        Bundle args = getArguments();
        if (args == null) return;

        navigate(args.getString("link"), activity, activityRequestCode, getMimeForType(args.getString("type")));
    }

    public static String getMimeForType(String type) {
        if (type == null || !StringUtils.equals(type, "video"))
            return null;
        return "video/*";
    }


    public static void navigate(String link, Activity activity) {
        navigate(link, activity, 301, null);
    }

    /**
     * Does all the necessary work of validating the link
     * and if it passes all these rules opens it up in
     * a proper, respective way..
     *
     */
    public static void navigate(String link, Activity activity, int activityRequestCode, String mimeType) {
        if (link != null && !link.isEmpty()) {
            Uri uri = Uri.parse(link);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                //  take care of upper-case scheme issues
                uri = uri.normalizeScheme();
            }

            if (!hasSupportedScheme(uri)) {
                return;
            }

            Intent i = new Intent(Intent.ACTION_VIEW);
            if (mimeType == null) {
                i.setData(uri);
            } else {
                i.setDataAndType(uri, mimeType);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (activity != null) {
                try {
                    activity.startActivityForResult(i, activityRequestCode);
                } catch (ActivityNotFoundException e) {
                    return;
                }
                // Only a BaseActivity host is finished after a successful launch; any other
                // activity stays open.
                if (activity instanceof BaseActivity) {
                    activity.finish();
                }
            }
        }
    }

    public static boolean hasSupportedScheme(final Uri uri) {
        if (uri == null) return false;

        final String scheme = uri.getScheme();
        if (scheme == null) return false;

        final String tmpScheme = scheme.toLowerCase();
        return tmpScheme.equals("http")
                || tmpScheme.equals("https")
                || hasNativeScheme(uri);
    }

    public static boolean hasNativeScheme(final Uri uri) {
        if (uri == null) return false;

        final String scheme = uri.getScheme();
        if (scheme == null) return false;

        final String tmpScheme = scheme.toLowerCase();

        return tmpScheme.equals("mailto")
                || tmpScheme.equals("sms")
                || tmpScheme.equals("tel")
                || tmpScheme.equals("geo")
                || tmpScheme.equals("google.streetview");
    }
}
