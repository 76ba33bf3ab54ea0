/*
 * Loads the organizations for the affiliate host from the platform API and shows them in a
 * fast-scroll list with a checkbox on each row. Ids saved earlier are read from the
 * "checked_organization" preference before the request is sent. Row checkboxes then add ids to
 * checkedOrganizations or remove them. Done saves the ids joined by commas, subscribes to closing
 * pushes on a worker thread, and adjusts the push provider's category filters by comparing the
 * current ids with the initial ones. It then finishes the activity and sends the
 * "broadcast_update_closings" local broadcast. The fragment and its adapter share one
 * organizations list: index 0 holds a null header whenever the list is non-empty, and
 * searchOrganization rewrites that list in place.
 */
package com.sydania.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydania.news.App;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.api.AffiliateUtils;
import com.sydania.news.api.client.ApiClients;
import com.sydania.news.api.response.OrganizationsResponse;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.network.endpoint.FranklyApiInterface;
import com.sydania.news.push.ClosingPushHelper;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.PushServiceProvider;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FastScrollRecyclerView;

import app.resources.LayoutIds;
import app.resources.ResString;
import app.resources.ViewIds;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class OrganizationListFragment extends Fragment {
    private FrameLayout layoutRoot;
    private SwipeRefreshLayout refreshLayout;
    private FastScrollRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private CustomTextView emptyText;
    private ProgressBar progressBar;
    /**
     * Replaced by a new OrganizationAdapter on every successful load.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Last successful response, and the unfiltered source that searchOrganization filters from. It
     * is null until a load succeeds.
     */
    private OrganizationsResponse organizationsResponse;
    /**
     * The same list object that the adapter holds, so edits made here show after
     * notifyDataSetChanged.
     */
    private List<OrganizationsResponse.Organization> organizations;
    private CustomTextView doneText;
    private CustomTextView tryAgainText;
    /**
     * Set through setStartFromFtue. It chooses which config supplies the background color and
     * whether Done records the onboarding step.
     */
    private boolean startedFromFtue;
    /**
     * True only from refresh() until its request finishes. It stops pull-to-refresh and Try Again
     * from starting loads that overlap.
     */
    private boolean isLoading = false;
    /**
     * The ids saved before this screen opened; updateCategoryFilters compares the current ids
     * against them.
     */
    private final List<String> initialCheckedOrganizations = new ArrayList<>();
    /**
     * Ids ticked right now; kept free of duplicates by onCheckedChanged.
     */
    private final List<String> checkedOrganizations = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.frn_fragment_closing_settings, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(ViewIds.layout_refresh);
        recyclerView = (FastScrollRecyclerView) view.findViewById(ViewIds.frn_recycler_view_fast_scroll_organizations);

        emptyLayout = (LinearLayout) view.findViewById(ViewIds.frn_layout_empty);
        emptyText = (CustomTextView) view.findViewById(ViewIds.frn_text_empty);

        progressBar = (ProgressBar) view.findViewById(ViewIds.frn_progress_bar_loading);

        doneText = (CustomTextView) view.findViewById(ViewIds.frn_text_done);
        doneText.setContentDescription(getString(ResString.frn_done));
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCheckedOrganizations();
                getActivity().finish();
                // Sent after saveCheckedOrganizations has written the preference, so receivers
                // read the new selection.
                Intent i = new Intent("broadcast_update_closings");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);

                if (startedFromFtue) {
                    AnalyticsTracker.instance.trackFtueStepComplete("closings", "success");
                }
            }
        });

        layoutRoot = (FrameLayout) view.findViewById(ViewIds.frn_layout_root);
        updateBackgroundColor();

        // Done is shown only in onResponse after a successful load; load errors leave it hidden.
        doneText.setVisibility(View.GONE);

        tryAgainText = (CustomTextView) view.findViewById(ViewIds.frn_text_try_again);
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before loadOrganizations, so rows bound after the response already see the
        // saved ticks.
        loadCheckedOrganizations();
        loadOrganizations();

        // OnBoardingClosingFragment.onResume reads this flag to switch to its success state.
        PrefUtils.setPref("closing_setting_viewed", true);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void updateBackgroundColor() {
        // The parent config is used only when the screen was started from onboarding and regions
        // exist. Otherwise the current app config supplies the background color.
        Integer color = (startedFromFtue && AppConfigManager.getInstance().getRegions() != null
                ? AppConfigManager.getInstance().getParentAppConfig()
                : AppConfigManager.getInstance().getAppConfig()).getClosingBackgroundColor();
        ColorUtils.setBackgroundColor(layoutRoot, color);
    }

    private void stopRefreshing() {
        // Only ends a load that refresh() started; the first load from onActivityCreated never
        // sets isLoading.
        if (isLoading) {
            isLoading = false;
            refreshLayout.setRefreshing(false);
        }
    }

    private void loadCheckedOrganizations() {
        String checked = PrefUtils.getPref("checked_organization", null);
        if (!TextUtils.isEmpty(checked)) {
            // For example, "12,40" gives ["12","40"]. Both lists get the same ids, so the filter
            // diff stays empty until the user changes a box.
            String[] ids = checked.split(",");
            List<String> categories = Arrays.asList(ids);
            checkedOrganizations.addAll(categories);
            initialCheckedOrganizations.addAll(categories);
        }
    }

    private void loadOrganizations() {
        // Both views stay hidden while loading; the response handlers decide which one comes back.
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // When the load comes through refresh(), isLoading is already true, so the centre progress
        // bar stays hidden.
        if (!isLoading) {
            progressBar.setVisibility(View.VISIBLE);
        }
        FranklyApiInterface apiService = ApiClients
                .getClient("frankly_platform")
                .create(FranklyApiInterface.class);
        Call<OrganizationsResponse> call = apiService.getOrganizations(AffiliateUtils.getAffiliateHost());
        call.enqueue(new Callback<OrganizationsResponse>() {
            @Override
            public void onResponse(Call<OrganizationsResponse> call, Response<OrganizationsResponse> response) {
                // The fragment was detached before the reply arrived, so no view is touched.
                if (getActivity() == null) {
                    return;
                }
                // body() is null for an unsuccessful HTTP response, which leads to the error
                // branch.
                organizationsResponse = response.body();
                if (organizationsResponse != null) {
                    // A separate list, so inserting the header and filtering later leave the
                    // response's own list unchanged.
                    organizations = new ArrayList<OrganizationsResponse.Organization>();
                    organizations.addAll(organizationsResponse.organizations);
                    // a null entry at position 0 is shown as the list header
                    if (organizations.size() > 0) {
                      organizations.add(0, null);
                    }
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                    // Built after the header is inserted, so the stored positions count the
                    // header.
                    HashMap<String, Integer> mapIndex = buildIndexMap(organizations);
                    adapter = new OrganizationAdapter(getActivity(), organizations, mapIndex);
                    recyclerView.setAdapter(adapter);

                    RecyclerView.ItemDecoration itemDecoration = new FastScrollRecyclerView.FastScrollItemDecoration(getActivity());
                    recyclerView.addItemDecoration(itemDecoration);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    updateEmptyState();
                    stopRefreshing();
                    progressBar.setVisibility(View.GONE);
                    doneText.setVisibility(View.VISIBLE);
                } else {
                    showLoadError();
                    stopRefreshing();
                }
            }

            @Override
            public void onFailure(Call<OrganizationsResponse> call, Throwable t) {
                Log.e("OrganizationListFrag", "Error loading organizations", t);
                showLoadError();
                stopRefreshing();
            }
        });
    }

    private void updateEmptyState() {
        // Only an empty list shows the empty layout, because a non-empty list always starts with
        // the header.
        if (organizations.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Needed because searchOrganization changes the list the adapter already holds instead of
        // replacing it.
        adapter.notifyDataSetChanged();
    }

    private HashMap<String, Integer> buildIndexMap(List<OrganizationsResponse.Organization> list) {
        // A LinkedHashMap keeps the letters in the order they first appear. For example, [null,
        // "Acme", "alpha", "Beta"] gives {A=1, B=3}: the header is skipped and only the first
        // position of each letter is kept.
        HashMap<String, Integer> mapIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < list.size(); i++) {
            OrganizationsResponse.Organization o = list.get(i);
            if (o != null) {
                String index = list.get(i).name.substring(0, 1).toUpperCase();
                if (!mapIndex.containsKey(index)) {
                    mapIndex.put(index, i);
                }
            }
        }
        return mapIndex;
    }

    private void saveCheckedOrganizations() {
        // For example, ["12","40"] is stored as "12,40"; an empty selection is stored as an empty
        // string, which loadCheckedOrganizations reads back as no ids.
        PrefUtils.setPref("checked_organization", StringUtils.join(checkedOrganizations, ','));
        // The subscription defaults to on. When it is off, only the preference is saved and the
        // filters are left unchanged.
        boolean closingSubscribed = PrefUtils.getPref("closing_push_notification_enabled", true);
        if (closingSubscribed) {
            // The push subscription call runs on a new thread rather than the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ClosingPushHelper.subscribeClosingPushInFrankly(checkedOrganizations, new ClosingPushHelper.ClosingPushCallback() {
                        @Override
                        public void onSuccess() {
                            // Filters change only after the subscription succeeds; on error they
                            // stay as they were.
                            updateCategoryFilters();
                        }

                        @Override
                        public void onError() {
                            // The toast is posted to the main looper, so it is shown on the UI
                            // thread whichever thread delivers onError.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(App.getContext(),
                                            App.getContext().getResources().getString(ResString.network_error_message),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    private void refresh() {
        // Ignores repeated requests while a refresh is still running.
        if (!isLoading) {
            isLoading = true;
            loadOrganizations();
        }
    }

    private void updateCategoryFilters() {
        PushServiceProvider provider = PushManager.getInstance(App.getContext()).getDefaultProvider();
        // For example, with initial ids [a,b] and current ids [b,c], filter a is removed, c is
        // added and b is left alone. A provider without category filter support is skipped.
        if (provider != null && provider.supportsCategoryFilter()) {
            for (String category : initialCheckedOrganizations) {
                if (!checkedOrganizations.contains(category)) {
                    provider.removeCategoryFilter(category);
                }
            }
            for (String category : checkedOrganizations) {
                if (!initialCheckedOrganizations.contains(category)) {
                    provider.addCategoryFilter(category);
                }
            }
        }
    }

    /**
     * Done and the list stay hidden; Try Again in the empty layout calls refresh.
     */
    private void showLoadError() {
        progressBar.setVisibility(View.GONE);
        emptyText.setText(ResString.frn_error_message_loading_organization_failed);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * One organization row. Tapping anywhere on the row flips the checkbox, and the checkbox
     * listener is the only place that updates checkedOrganizations.
     */
    private final class OrganizationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private CustomTextView nameText;
        private CustomTextView countyText;
        private CustomTextView categoryText;
        private CheckBox checkBox;

        private OrganizationsResponse.Organization organization;

        OrganizationViewHolder(View itemView) {
            super(itemView);

            nameText = (CustomTextView) itemView.findViewById(ViewIds.frn_text_name);
            countyText = (CustomTextView) itemView.findViewById(ViewIds.frn_text_county);
            categoryText = (CustomTextView) itemView.findViewById(ViewIds.frn_text_category);

            checkBox = (CheckBox) itemView.findViewById(ViewIds.frn_check_box_selected);

            nameText.setContentDescription(getString(ResString.closing_name));
            checkBox.setContentDescription(getString(ResString.closing_check_box));

            itemView.setOnClickListener(this);
        }

        void bind(OrganizationsResponse.Organization item, boolean isChecked) {
            // Must be assigned before setChecked. A recycled holder still has this listener
            // attached, so setChecked calls onCheckedChanged for the new item, and because the
            // state already matches checkedOrganizations the add or remove changes nothing.
            organization = item;
            nameText.setText(item.name);

            String cName = item.county;
            if (!TextUtils.isEmpty(cName)) {
                countyText.setText(cName);
                countyText.setVisibility(View.VISIBLE);
            } else {
                countyText.setVisibility(View.GONE);
            }

            String categoryStr = item.category;
            if (!TextUtils.isEmpty(categoryStr)) {
                // The three known categories get localized labels; any other value is shown as
                // received.
                categoryText.setText(getCategoryLabel(categoryStr));
                categoryText.setVisibility(View.VISIBLE);
            } else {
                categoryText.setVisibility(View.GONE);
            }

            checkBox.setChecked(isChecked);
            checkBox.setOnCheckedChangeListener(this);
        }

        private String getCategoryLabel(String category) {
            // The match is exact and case-sensitive, so "school" falls through to the default and
            // is shown unchanged.
            switch (category) {
                case "School":
                    return App.getContext().getString(ResString.frn_closing_category_school);
                case "Business":
                    return App.getContext().getString(ResString.frn_closing_category_business);
                case "Churches":
                    return App.getContext().getString(ResString.frn_closing_category_churches);
                default:
                    return category;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The contains check keeps each id listed once, even if the callback fires for a
                // row that is already ticked.
                if (!checkedOrganizations.contains(this.organization.id)) {
                    checkedOrganizations.add(this.organization.id);
                }
            } else {
                // Unticking an id that is not in the list changes nothing.
                checkedOrganizations.remove(this.organization.id);
            }
        }

        @Override
        public void onClick(View v) {
            boolean isChecked = checkBox.isChecked();
            // Flipping the box calls onCheckedChanged, so row taps and box taps update the
            // selection the same way.
            checkBox.setChecked(!isChecked);
        }
    }

    private final class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the shared organizations list, with position 0 as a header (view type 0) and every
     * other position as an organization row (view type 1). getMapIndex supplies the fast-scroll
     * index built by buildIndexMap.
     */
    private final class OrganizationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionIndexProvider {
        private List<OrganizationsResponse.Organization> organizations;
        private LayoutInflater inflater;
        private HashMap<String, Integer> mapIndex;

        OrganizationAdapter(Context context, List<OrganizationsResponse.Organization> organizations, HashMap<String, Integer> indexMap) {
            this.organizations = organizations;
            inflater = LayoutInflater.from(context);

            this.mapIndex = indexMap;
        }

        @Override
        public int getItemCount() {
            return organizations.size();
        }

        @Override
        public HashMap<String, Integer> getMapIndex() {
            return mapIndex;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The header position holds null, so only rows of type 1 are bound.
            if (viewHolder.getItemViewType() == 1) {
                final OrganizationsResponse.Organization organization = organizations.get(position);
                OrganizationViewHolder organizationViewHolder = (OrganizationViewHolder) viewHolder;
                organizationViewHolder.bind(organization, checkedOrganizations.contains(organization.id));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case 1: {
                    View view = inflater.inflate(LayoutIds.frn_list_item_organization, viewGroup, false);
                    viewHolder = new OrganizationViewHolder(view);
                    break;
                }
                case 0: {
                    View view = inflater.inflate(LayoutIds.frn_list_header_organization_settings, viewGroup, false);
                    viewHolder = new HeaderViewHolder(view);
                    break;
                }
            }

            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header. This holds because a non-empty list always starts
            // with the null header, and an empty list has no position 0.
            if (position == 0) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * Filters the full response by a case-insensitive substring of name, county or category; an
     * empty keyword restores the full list. Does nothing before a successful load. The index map
     * is not rebuilt, so fast-scroll positions still refer to the unfiltered list.
     */
    public void searchOrganization(String keyword) {
        if (organizationsResponse == null) {
            return;
        }
        organizations.clear();
        if (!TextUtils.isEmpty(keyword)) {

            for (OrganizationsResponse.Organization o : organizationsResponse.organizations) {
                String name = o.name.toLowerCase();
                String county = TextUtils.isEmpty(o.county) ? "" : o.county.toLowerCase();
                String category = TextUtils.isEmpty(o.category) ? "" : o.category.toLowerCase();

                String tmp = keyword.toLowerCase();
                if (name.contains(tmp) || county.contains(tmp) || category.contains(tmp)) {
                    organizations.add(o);
                }
            }

            // A search with no matches shows the no-results message and hides Try Again. Any match
            // puts back the default message and Try Again for later empty states.
            if (organizations.isEmpty()) {
                emptyText.setText(ResString.frn_message_empty_search_result);
                tryAgainText.setVisibility(View.GONE);
            } else {
                emptyText.setText(ResString.frn_message_empty_organization);
                tryAgainText.setVisibility(View.VISIBLE);
            }
        } else {
            organizations.addAll(organizationsResponse.organizations);
            emptyText.setText(ResString.frn_message_empty_organization);
            tryAgainText.setVisibility(View.VISIBLE);
        }
        // The header is added back only when something matched, so a search with no matches leaves
        // the list empty and updateEmptyState shows the empty layout.
        if (organizations.size() > 0) {
            organizations.add(0, null);
        }

        updateEmptyState();
    }

    /**
     * Repaints the background straight away. The flag also decides whether Done records the
     * onboarding step.
     */
    public void setStartFromFtue(boolean startFromFtue) {
        this.startedFromFtue = startFromFtue;
        updateBackgroundColor();
    }
}
