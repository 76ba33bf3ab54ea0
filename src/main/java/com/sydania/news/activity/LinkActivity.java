package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.fragment.LinkFragment;

/**
 * Opens a link outside the app (a browser, the dialer, maps ...) through LinkFragment, which
 * closes this screen once the link is handed on.
 */
public final class LinkActivity extends BaseActivity {

    public static Intent newInstance(Context context, String title, String url) {
        return new Intent(context, LinkActivity.class)
                .putExtra("arg_title", title)
                .putExtra("arg_link", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frn_activity_link);

        String title = getIntent().getStringExtra("arg_title");
        String link = getIntent().getStringExtra("arg_link");
        setTitle(title);

        // After recreation the fragment manager brings the fragment back; adding it again would
        // open the link and track it a second time.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("link", link);
            // a default link is opened as soon as the fragment is created
            args.putBoolean("isDefault", true);
            LinkFragment fragment = new LinkFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frn_layout_link_container, fragment)
                    .commit();

            // Tracked by title, or by the link when the title is null or empty.
            AnalyticsTracker.instance.trackWebViewOpenExternal(TextUtils.isEmpty(title) ? link : title);
        }
    }
}
