/*
 * Shows a pull-to-refresh list of closings fetched from the platform API, with the user's saved
 * organizations listed first. onCreateView binds the views, onActivityCreated attaches the adapter
 * and listeners, and onResume starts loadClosings. The try-again link and the swipe gesture go
 * through refreshIfIdle, which uses the loading flag to stop overlapping requests. The Retrofit
 * callback rebuilds the shared items list into header, title and closing rows and hands it to
 * ClosingAdapter, and updateVisibility switches between the list and the empty view. The adapter
 * picks one of three view holders for each row from that row's viewType.
 */
package com.sydania.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydania.news.App;
import com.sydania.news.activity.ClosingSettingActivity;
import com.sydania.news.api.AffiliateUtils;
import com.sydania.news.api.client.ApiClients;
import com.sydania.news.api.response.ClosingsResponse;
import com.sydania.news.api.response.OrganizationsResponse;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.network.endpoint.FranklyApiInterface;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.widget.CustomTextView;

import com.sydania.news.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ClosingListFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private CustomTextView emptyText;
    private CustomTextView editPreferencesText;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    private ClosingAdapter adapter;
    /**
     * Rows built by each load. After the first setClosings call the adapter holds this same list
     * object, so clearing or refilling it here also changes what the adapter shows once
     * notifyDataSetChanged runs.
     */
    private List<ClosingListItem> items = new ArrayList<>();

    // Boolean for tracking loading state
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frn_fragment_closing_list, container, false);

        // Initiate the views since we are in onCreateView
        FrameLayout rootLayout = (FrameLayout) view.findViewById(R.id.frn_layout_root);
        ColorUtils.setBackgroundColor(rootLayout, AppConfigManager.getInstance().getAppConfig().getClosingBackgroundColor());
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.frn_recycler_view_closings);
        emptyLayout = (LinearLayout) view.findViewById(R.id.frn_layout_empty);
        emptyText = (CustomTextView) view.findViewById(R.id.frn_text_empty);
        editPreferencesText = (CustomTextView) view.findViewById(R.id.frn_text_edit_preferences);
        progressBar = (ProgressBar) view.findViewById(R.id.frn_progress_bar_loading);

        // Set up 'Try again' button listener
        CustomTextView tryAgainText = (CustomTextView) view.findViewById(R.id.frn_text_try_again);
        // Retry goes through refreshIfIdle, so a tap while a load is running is ignored. Because
        // that path sets loading, the central progress bar stays hidden for the retry.
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshIfIdle();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The adapter is created here rather than in onCreateView. onResume, which triggers the
        // first loadClosings, runs after this, so the adapter exists by the time a response
        // arrives.
        adapter = new ClosingAdapter(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        editPreferencesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                context.startActivity(ClosingSettingActivity.newInstance(context));
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshIfIdle();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, for example on return from ClosingSettingActivity, so changed
        // saved organizations or the viewed flag show up. This path leaves loading false, so the
        // progress bar is shown and refreshIfIdle is not blocked.
        loadClosings();
    }

    /**
     * Initiates a refresh if there is not already one currently happening.
     */
    private void refreshIfIdle() {
        // loading is cleared only in stopRefreshing, which every callback path reaches, so a
        // second swipe or tap during a request does nothing.
        if (!loading) {
            loading = true;
            loadClosings();
        }
    }

    /**
     * Load closings from the API and populate the list on completion.
     */
    public void loadClosings() {
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // Editing is offered by default. The header-row case below hides it again because the
        // header has its own get-started action.
        editPreferencesText.setVisibility(View.VISIBLE);

        // Show the progress bar while loading
        // Unless this refresh was initiated by pull-to-refresh
        if (!loading) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // enqueue runs the request asynchronously. Retrofit delivers callbacks on the Android main
        // thread, so the callbacks below can change views directly.
        FranklyApiInterface franklyApiService = ApiClients.getClient("frankly_platform").create(FranklyApiInterface.class);
        franklyApiService.getClosings(AffiliateUtils.getAffiliateHost()).enqueue(new Callback<ClosingsResponse>() {
            @Override
            public void onFailure(Call<ClosingsResponse> call, Throwable t) {
                Log.e("ClosingListFragment", "Error loading organizations", t);

                showLoadError();
                stopRefreshing();
            }

            @Override
            public void onResponse(Call<ClosingsResponse> call, Response<ClosingsResponse> response) {
                // A response without a body, as Retrofit gives for an HTTP error status, is
                // handled the same way as a network failure.
                if (response.body() != null) {
                    List<ClosingsResponse.Closing> closings = response.body().closings;
                    // The list is cleared before rebuilding, so an empty closings result leaves it
                    // empty and updateVisibility shows the empty view. setClosings is skipped in
                    // that case, but an adapter already given this list sees it empty too.
                    items.clear();
                    // The header shows only when get-started was never tapped and no organizations
                    // are saved, because the saved-ids branch below forces viewHeader to true.
                    boolean viewHeader = PrefUtils.getPref("closing_setting_viewed", false);

                    if (closings.size() > 0) {
                        // Saved ids are a comma-separated string, and each id is compared with
                        // equals against organization ids, so ids must match exactly with no
                        // surrounding spaces.
                        String userOrganizationIds = PrefUtils.getPref("checked_organization", null);

                        if (!TextUtils.isEmpty(userOrganizationIds)) {
                            // Rows follow the saved-id order, not the API order. For saved "12,40"
                            // and closings for organizations 12, 7, 40, 3, this loop adds 12 then
                            // 40 and leaves closings as 7, 3. A repeated id finds nothing the
                            // second time because its closing was already removed.
                            for (String organizationId : userOrganizationIds.split(",")) {
                                for (ClosingsResponse.Closing closing : closings) {
                                    if (closing.organization.id.equals(organizationId)) {
                                        ClosingListItem item = new ClosingListItem(closing, null, ClosingAdapter.TYPE_CLOSING_ITEM);
                                        items.add(item);
                                        // Removing from the list being iterated only works because
                                        // the break follows at once; continuing the loop would
                                        // throw ConcurrentModificationException. The removal keeps
                                        // saved closings out of the other-organizations section
                                        // below.
                                        closings.remove(closing);
                                        break;
                                    }
                                }
                            }
                            viewHeader = true;
                        }

                        Resources res = App.getContext().getResources();
                        // The header only appears when no ids are saved, so items is still empty
                        // and the header ends up as the sole row before the remaining closings.
                        // Otherwise a saved-organizations title goes above the saved rows, but
                        // only if at least one of them matched.
                        if (!viewHeader) {
                            ClosingListItem headerItem = new ClosingListItem(null, null, ClosingAdapter.TYPE_HEADER);
                            items.add(0, headerItem);
                            editPreferencesText.setVisibility(View.GONE);
                        } else {
                            if (items.size() > 0) {
                                String title = res.getString(R.string.frn_saved_organization);
                                ClosingListItem item = new ClosingListItem(null, title, ClosingAdapter.TYPE_TITLE);
                                items.add(0, item);
                            }
                        }

                        if (closings.size() > 0) {
                            // size counts the header or saved rows already added and picks the
                            // title for the rest: after saved rows the other-organizations title
                            // is appended, with no rows yet the most-recent title is used, and
                            // after the header no title is added. In the example, [saved title,
                            // 12, 40] becomes [saved title, 12, 40, other title, 7, 3]. Saved ids
                            // with no matches give the most-recent title followed by every
                            // closing.
                            int size = items.size();
                            if (size > 0 && items.get(0).viewType != ClosingAdapter.TYPE_HEADER) {
                                String title = res.getString(R.string.frn_other_organization);
                                ClosingListItem item = new ClosingListItem(null, title, ClosingAdapter.TYPE_TITLE);
                                items.add(item);
                            }

                            if (size == 0) {
                                String title = res.getString(R.string.frn_most_recent_status_updates);
                                ClosingListItem item = new ClosingListItem(null, title, ClosingAdapter.TYPE_TITLE);
                                items.add(item);
                            }
                            for (ClosingsResponse.Closing closing : closings) {
                                ClosingListItem item = new ClosingListItem(closing, null, ClosingAdapter.TYPE_CLOSING_ITEM);
                                items.add(item);
                            }
                        }

                        // Passes the list reference itself, which ties the adapter and the
                        // fragment to the same list from here on.
                        adapter.setClosings(items);
                    }

                    // stopRefreshing resets loading for pulled refreshes, and the progress bar is
                    // hidden here because showLoadError, which also hides it, does not run on
                    // success.
                    stopRefreshing();
                    progressBar.setVisibility(View.GONE);
                    updateVisibility();
                } else {
                    showLoadError();
                    stopRefreshing();
                }
            }
        });
    }

    /**
     * Show or hide the empty list message depending on if items
     * are available to be displayed.
     */
    private void updateVisibility() {
        if (items.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Runs after every successful response, including an empty one, so the adapter redraws
        // from the shared list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the list and replaces the empty text with the load error message. It does not reset
     * loading, so every caller follows it with stopRefreshing.
     */
    private void showLoadError() {
        progressBar.setVisibility(View.GONE);
        emptyText.setText(R.string.frn_error_message_loading_organization_failed);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void stopRefreshing() {
        // Does nothing after an onResume load, where loading stayed false and the swipe spinner
        // never started. Clearing the flag lets refreshIfIdle start the next refresh.
        if (loading) {
            loading = false;
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Displays ClosingListItem rows. The viewType stored on each item decides both the layout and
     * the holder class, so every item must carry one of the three TYPE constants.
     */
    private final static class ClosingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_CLOSING_ITEM = 1;
        private static final int TYPE_TITLE = 2;

        private LayoutInflater inflater;
        private List<ClosingListItem> items = new ArrayList<>();

        ClosingAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header rows carry no data and set up their click listener when created, so only
            // title and closing rows are bound here.
            int viewType = holder.getItemViewType();

            switch (viewType) {
                case TYPE_TITLE:
                    TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                    titleViewHolder.bind(items.get(position).title);
                    break;
                case TYPE_CLOSING_ITEM:
                    ClosingViewHolder closingViewHolder = (ClosingViewHolder) holder;
                    closingViewHolder.bind(items.get(position).closing);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;

            switch (viewType) {
                case TYPE_HEADER:
                    view = inflater.inflate(R.layout.frn_list_header_closing, viewGroup, false);
                    viewHolder = new HeaderViewHolder(view);
                    break;
                case TYPE_TITLE:
                    view = inflater.inflate(R.layout.frn_list_item_title, viewGroup, false);
                    viewHolder = new TitleViewHolder(view);
                    break;
                case TYPE_CLOSING_ITEM:
                    view = inflater.inflate(R.layout.frn_list_item_closing, viewGroup, false);
                    viewHolder = new ClosingViewHolder(view);
                    break;
            }

            return viewHolder;
        }

        /**
         * Only swaps the reference; the caller must still call notifyDataSetChanged, which
         * updateVisibility does.
         */
        public void setClosings(List<ClosingListItem> items) {
            this.items = items;
        }
    }

    private final static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView getStartedView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            getStartedView = itemView.findViewById(R.id.frn_text_get_started);
            getStartedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the setting as viewed means the next load, run from onResume on
                    // return, shows no header and leaves the edit-preferences link visible.
                    PrefUtils.setPref("closing_setting_viewed", true);
                    Context context = view.getContext();
                    context.startActivity(new Intent(context, ClosingSettingActivity.class));
                }
            });
        }
    }

    private final static class TitleViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.frn_text_title);
        }

        void bind(String title) {
            titleView.setText(title);
        }
    }

    private final static class ClosingViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView nameView;
        private CustomTextView countyView;
        private CustomTextView commentsView;
        private CustomTextView statusView;

        ClosingViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.frn_text_name);
            countyView = itemView.findViewById(R.id.frn_text_county);
            commentsView = itemView.findViewById(R.id.frn_text_comments);
            statusView = itemView.findViewById(R.id.frn_text_status);
        }

        /**
         * Each optional field sets its visibility on every bind because holders are recycled.
         * Without the GONE branch, a row with no county or comments would keep a previous row's
         * text.
         */
        void bind(ClosingsResponse.Closing closing) {
            OrganizationsResponse.Organization organization = closing.organization;

            nameView.setText(organization.name);

            String county = organization.county;

            if (!TextUtils.isEmpty(county)) {
                countyView.setText(county);
                countyView.setVisibility(View.VISIBLE);
            } else {
                countyView.setVisibility(View.GONE);
            }

            String comments = closing.comments;

            if (!TextUtils.isEmpty(comments)) {
                commentsView.setText(comments);
                commentsView.setVisibility(View.VISIBLE);
            } else {
                commentsView.setVisibility(View.GONE);
            }

            statusView.setText(closing.status);
        }
    }

    /**
     * One list row: closing is set only for closing rows, title only for title rows, and both are
     * null for the header.
     */
    final class ClosingListItem {
        ClosingsResponse.Closing closing;
        String title;
        int viewType;

        ClosingListItem(ClosingsResponse.Closing closing, String title, int viewType) {
            this.closing = closing;
            this.title = title;
            this.viewType = viewType;
        }
    }
}
