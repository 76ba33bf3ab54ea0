/*
 * Runs a news search on a background AsyncTask each time a query is submitted and shows the
 * results in a two-line list of headline and date. The results list is owned by the activity and
 * shared with the adapter, so showResults refills it and notifies the adapter. Only one search
 * task is live at a time: a new search or onDestroy cancels the old one. Tapping a row hands the
 * linked results to StoryActivity.
 */
package com.sydania.news.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.ui.SearchParser;
import com.sydania.news.ui.SearchParser.SearchResult;

import app.resources.ViewIds;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Searches the news stories for the words entered and lists the results; a result opens in the
 * story pager, which pages through the other results too.
 */
public final class SearchArticleActivity extends BaseActivity {

    /**
     * Backs the adapter directly: changes here show once notifyDataSetChanged is called.
     */
    private final List<SearchResult> results = new ArrayList<>();
    private ArrayAdapter<SearchResult> adapter;
    private ProgressBar progressBar;
    private TextView emptyText;
    /**
     * The latest search, kept so it can be cancelled; a cancelled AsyncTask skips onPostExecute,
     * so an older search cannot overwrite newer results.
     */
    private SearchTask searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frn_activity_search_article);
        setSupportActionBar((Toolbar) findViewById(ViewIds.frn_toolbar));
        styleToolbarIcons();
        setTitle(R.string.frn_search_article_title);

        progressBar = findViewById(R.id.frn_progress_search_article);
        emptyText = findViewById(R.id.frn_text_search_article_empty);

        adapter = new ArrayAdapter<SearchResult>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, results) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills text1 from the item's toString; the next line overwrites it
                // with the headline.
                View view = super.getView(position, convertView, parent);
                SearchResult result = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(result.headline);
                // The last update time is shown when present, else the creation time, else an
                // empty second line.
                Date date = result.lastUpdated != null ? result.lastUpdated : result.createdAt;
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        date != null ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date) : "");
                return view;
            }
        };
        ListView list = findViewById(R.id.frn_list_search_article);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openResult(position);
            }
        });

        SearchView searchView = findViewById(R.id.frn_search_article_query);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // Returning false leaves SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts no search; only a submit does.
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.instance.trackScreenViewSearch();
    }

    @Override
    protected void onDestroy() {
        // Cancels a running search so it delivers no results to a destroyed screen.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        super.onDestroy();
    }

    private void search(String query) {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        searchTask = new SearchTask(query);
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the story pager over the results that have a link, at the chosen one.
     */
    private void openResult(int position) {
        List<String> links = new ArrayList<>();
        int index = 0;
        // Only linked results go to the pager, so the tapped position is mapped into the filtered
        // list. Example: results A (link), B (none), C (link) and a tap on C at position 2 give
        // links [A, C] and index 1.
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).link != null) {
                if (i == position) {
                    index = links.size();
                }
                links.add(results.get(i).link.toString());
            }
        }
        // A tap on a result without a link opens nothing.
        if (results.get(position).link != null) {
            startActivity(StoryActivity.newInstance(this, links.toArray(new String[0]), index));
        }
    }

    private void showResults(List<SearchResult> found) {
        progressBar.setVisibility(View.GONE);
        results.clear();
        if (found != null) {
            results.addAll(found);
        }
        adapter.notifyDataSetChanged();
        // A null list means the search threw, so the error text is chosen; an empty list gets the
        // no-results text. Either text shows only when the list is empty.
        emptyText.setText(found != null ? R.string.frn_search_article_empty : R.string.frn_search_article_error);
        emptyText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class SearchTask extends AsyncTask<Void, Void, List<SearchResult>> {
        private final String query;

        SearchTask(String query) {
            this.query = query;
        }

        @Override
        protected List<SearchResult> doInBackground(Void... params) {
            try {
                // Runs on a pool thread; any exception is logged and turned into null, which
                // showResults treats as a failed search.
                return SearchParser.searchArticle(getApplicationContext(), query);
            } catch (Exception e) {
                Log.e("SearchArticleActivity", "Search failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<SearchResult> found) {
            showResults(found);
        }
    }
}
