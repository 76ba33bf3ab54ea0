/*
 * Shows a link in a WebFragment under a toolbar titled from the launching intent. newInstance
 * packs the title, link and ad flag as extras, and onCreate reads them back under the same keys,
 * so the two methods must stay in step.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.fragment.WebFragment;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class WebActivity extends BaseActivity {

  public static Intent newInstance(Context context, String title, String link,
      boolean isAdSuppressed) {
    return new Intent(context, WebActivity.class)
        .putExtra("arg_title", title)
        .putExtra("arg_link", link)
        .putExtra("arg_ad_suppressed", isAdSuppressed);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // Ads are shown when the extra is absent.
    boolean adSuppressed = intent.getBooleanExtra("arg_ad_suppressed", false);
    setAdsSuppressed(adSuppressed);

    setContentView(LayoutIds.frn_activity_web);
    setSupportActionBar((Toolbar) findViewById(ViewIds.frn_toolbar));
    styleToolbarIcons();

    String title = intent.getStringExtra("arg_title");
    setActionBarTitle(title);

    String link = intent.getStringExtra("arg_link");
    Bundle args = new Bundle();
    Fragment fragment = new WebFragment();
    args.putString("link", link);
    fragment.setArguments(args);

    // The fragment and its arguments are built on every create but added only on a fresh start;
    // after recreation the restored fragment stays and the new one is dropped.
    if (savedInstanceState == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(ViewIds.frn_layout_container, fragment);
      transaction.commit();
    }

    // A null, empty or "default" title in any case is reported as "unknown": "Default" gives
    // "unknown", while "Terms" stays "Terms".
    String testEvent =
        (TextUtils.isEmpty(title) || title.equalsIgnoreCase("default")) ? "unknown"
            : title;
    AnalyticsTracker.instance.trackWebViewOpenInternal(testEvent);
  }
}
