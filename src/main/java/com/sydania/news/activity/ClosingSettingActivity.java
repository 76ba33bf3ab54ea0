/*
 * Hosts the organization list fragment for closing settings and connects a toolbar search field to
 * it. The launch intent says whether the screen was opened from the first-time flow. onCreate
 * passes that flag to the fragment and, in that case, applies the parent app config theme once
 * regions are loaded. The options menu creates the search view, and its text changes reach the
 * fragment only while the search is expanded.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.OrganizationListFragment;

import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.ResString;
import app.resources.ViewIds;

public final class ClosingSettingActivity extends BaseActivity {
    private SearchView searchView;
    private OrganizationListFragment organizationListFragment;

    /**
     * Builds the launch intent; the "start_from_ftue" key must match the one read in onCreate.
     */
    public static Intent newInstance(Context context, boolean fromFtue) {
        return new Intent(context, ClosingSettingActivity.class).putExtra("start_from_ftue", fromFtue);
    }

    public static Intent newInstance(Context context) {
        return newInstance(context, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.frn_activity_closing_settings);
        setSupportActionBar((Toolbar) findViewById(ViewIds.frn_toolbar));
        styleToolbarIcons();
        setTitle(ResString.frn_closing_settings);

        boolean startFromFtue = getIntent().getBooleanExtra("start_from_ftue", false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is expected to come from the layout inflated above; a null result would
        // throw on the next line.
        organizationListFragment = (OrganizationListFragment) fragmentManager.findFragmentById(ViewIds.frn_fragment_closing_settings);
        organizationListFragment.setStartFromFtue(startFromFtue);
        if (startFromFtue) {
            if (AppConfigManager.getInstance().getRegions() != null) {
                applyTheme(AppConfigManager.getInstance().getParentAppConfig());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.frn_activity_closing_settings, menu);

        MenuItem searchItem = menu.findItem(ViewIds.frn_menu_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(ResString.frn_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView default.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Changes that arrive while the search view is iconified are ignored, so only text
                // in the expanded field filters the list.
                boolean isCollapsed = searchView.isIconified();
                if (!isCollapsed) {
                    organizationListFragment.searchOrganization(s);
                }
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.instance.trackScreenViewClosingPreference();
    }
}
