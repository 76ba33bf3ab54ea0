/*
 * Shows a block of sponsored recommendations: a fixed header, then a grid of thumbnail cards. The
 * caller calls loadRecommendations, which starts a background task that reads the advertising id,
 * then sends a recommendation request with the stored session and the source URL. A successful
 * response stores the new session, builds the adapter and grid, and makes the view visible. An
 * empty response hides it. Clicks on a card or on the sponsored label send a URL to the listener
 * set through setRecommendationClickListener.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.App;
import com.sydania.news.api.client.TaboolaClient;
import com.sydania.news.api.response.SessionResponse;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.RecommendationConfig;
import com.sydania.news.network.endpoint.TaboolaApiInterface;
import com.sydania.news.recommendation.BannerAdListener;
import com.sydania.news.recommendation.SessionManager;
import com.sydania.news.ui.DisplayUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.resources.ColorIds;
import app.resources.DimenIds;
import app.core.resources.IntegerIds;
import app.resources.ResString;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import org.apache.commons.lang3.StringUtils;

import java.net.URL;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class TaboolaRecommendationsView extends LinearLayout {

  private BannerAdListener clickListener;
  private RecommendationsAdapter adapter;
  private Context context;
  /**
   * Set only by trackViewEvent, once an adapter exists; nothing else in this class reads it.
   */
  private boolean viewTracked = false;
  /**
   * Becomes true on any response with a body, even an empty list, and false on failure; while it
   * is true, loadRecommendations sends no new request.
   */
  private boolean recommendationsLoaded;
  private RecyclerView recyclerView;
  /**
   * Read by every view holder constructor to size its cell, so it must be set before the grid lays
   * out; setRecommendations and onConfigurationChanged set it.
   */
  private int columnCount;

  /**
   * Binds each list item to a card cell; it holds the response list directly, without copying it.
   */
  private final class RecommendationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<SessionResponse.ListItem> recommendations;

    RecommendationsAdapter(Context context, List<SessionResponse.ListItem> recommendations) {
      this.inflater = LayoutInflater.from(context);
      this.recommendations = recommendations;
    }

    @Override
    public int getItemCount() {
      return recommendations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      ((RecommendationViewHolder) viewHolder).bind(recommendations.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View view = inflater.inflate(LayoutIds.frn_list_item_recommendation_taboola, viewGroup, false);
      return new RecommendationViewHolder(view);
    }
  }

  private final class RecommendationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    private ImageView thumbnailView;
    private CustomTextView titleView;
    private CustomTextView brandingView;
    private Picasso imageLoader;
    private SessionResponse.ListItem recommendation;

    RecommendationViewHolder(View itemView) {
      super(itemView);

      itemView.setOnClickListener(this);

      this.context = itemView.getContext();
      this.imageLoader = Picasso.with(context);

      thumbnailView = itemView.findViewById(ViewIds.frn_image_thumbnail);
      titleView = itemView.findViewById(ViewIds.frn_text_title);
      brandingView = itemView.findViewById(ViewIds.frn_text_branding);

      // Cell size comes from the display width, not the parent's measured width; e.g. display
      // 1080, margin 16, two columns: (1080 - 32) / 2 = 524 wide and 524 * 2 / 3 = 349 high.
      int itemMarginHorizontal = context.getResources().getDimensionPixelSize(DimenIds.frn_recommendation_taboola_margin_horizontal);
      int viewWidth = DisplayUtils.getDisplayWidth() - (itemMarginHorizontal * 2);
      int imageWidth = viewWidth / columnCount;
      int imageHeight = imageWidth * 2 / 3;

      thumbnailView.getLayoutParams().width = imageWidth;
      thumbnailView.getLayoutParams().height = imageHeight;

      // The text views take one column's width, matching the image.
      titleView.setWidth(imageWidth);
      brandingView.setWidth(imageWidth);
    }

    void bind(SessionResponse.ListItem recommendation) {
      this.recommendation = recommendation;

      // Only the first thumbnail is used; a null or empty list leaves the URL null, which takes
      // the no-image branch below.
      String thumbnailUrl = null;
      List<SessionResponse.Thumbnail> thumbnails = recommendation.thumbnail;
      if (null != thumbnails && thumbnails.size() > 0) {
        thumbnailUrl = thumbnails.get(0).url;
      }

      titleView.setText(recommendation.name);
      brandingView.setText(recommendation.branding);

      if (!StringUtils.isEmpty(thumbnailUrl)) {
        // Resizing to the cell size set in the constructor lets centerCrop fill the 3:2 cell
        // exactly.
        RequestCreator request = imageLoader.load(thumbnailUrl);
        request.resize(thumbnailView.getLayoutParams().width, thumbnailView.getLayoutParams().height);
        request.centerCrop();
        request.into(thumbnailView);
      } else {
        // Just clear image and use white background
        thumbnailView.setImageResource(0);
        thumbnailView.setBackgroundColor(App.getContext().getResources().getColor(ColorIds.white_glass));
      }
    }

    @Override
    public void onClick(View v) {
      // A click does nothing if no item is bound yet, the item has no URL, or no listener is set.
      if (null != recommendation &&
          !TextUtils.isEmpty(recommendation.url) &&
          null != clickListener) {
        clickListener.onRecommendationClicked(recommendation.url);
      }
    }
  }

  /**
   * Reads the advertising id off the main thread, then builds and sends the recommendation request
   * on the main thread in onPostExecute.
   */
  private final class FetchAdIdAndRecommendationsTask extends AsyncTask<Void, Void, String> {

    private String sourceUrl;
    private Context appContext;

    FetchAdIdAndRecommendationsTask(String sourceUrl) {
      this.sourceUrl = sourceUrl;
    }

    /**
     * The id lookup blocks, so it runs here; any failure is logged and returns null, and the
     * request is still sent with a null id.
     */
    protected String doInBackground(Void... params) {
      try {
        appContext = App.getContext();
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
        if (null != adInfo) {
          return adInfo.getId();
        }
      } catch (Exception e) {
        Log.e("TaboolaRecommendationsView", "Failed to retrieve AdId, " + e);
      }
      return null;
    }

    /**
     * Nothing is requested when the app config has no recommendation section, there is no
     * "taboola" provider, or sourceUrl is empty; the view then stays hidden.
     */
    protected void onPostExecute(String advertisingId) {
      RecommendationConfig recommendationConfig = AppConfigManager.getInstance().getAppConfig().recommendation;
      if (null != recommendationConfig) {
        RecommendationConfig.RecommendationProvider provider = recommendationConfig.getProvider("taboola");
        if (null != provider) {
          final SessionManager mgr = SessionManager.getsInstance();
          String session = mgr.getSession();
          if (!TextUtils.isEmpty(sourceUrl)) {
            String sourceId = sourceUrl;
            try {
              // getFile keeps the path and query, e.g. path /a/b with query x=1 gives "/a/b?x=1";
              // a malformed URL keeps the full sourceUrl as the id.
              sourceId = new URL(sourceUrl).getFile();
            } catch (Exception e) {
              Log.e("TaboolaRecommendationsView", "Failed to retrieve sourceId using sourceUrl");
            }

            TaboolaApiInterface taboolaApi = TaboolaClient.getClient().create(TaboolaApiInterface.class);
            taboolaApi.getRecommendations(provider.publisherId, "mobile", provider.apiKey,
                8, "mix", false, "text",
                sourceId, sourceUrl, session,
                advertisingId).enqueue(new Callback<SessionResponse>() {
              public void onResponse(Call<SessionResponse> call, Response<SessionResponse> response) {
                if (null != response && null != response.body()) {
                  recommendationsLoaded = true;

                  // Store session id
                  mgr.setSession(response.body().session);

                  List<SessionResponse.ListItem> recommendations = response.body().list;
                  if (recommendations.size() > 0) {
                    setRecommendations(recommendations);
                    setVisibility(VISIBLE);
                  } else {
                    Log.e("TaboolaRecommendationsView", "Empty response while fetching Taboola com.sydania.news.recommendation");
                    setVisibility(GONE);
                  }
                } else {
                  Log.e("TaboolaRecommendationsView", "Empty response while fetching Taboola com.sydania.news.recommendation");
                  setVisibility(GONE);
                }
              }

              // Visibility is left unchanged here, and the reset flag lets a later
              // loadRecommendations call try again.
              public void onFailure(Call<SessionResponse> call, Throwable t) {
                Log.e("TaboolaRecommendationsView", "Failed fetching Taboola com.sydania.news.recommendation");
                recommendationsLoaded = false;
              }
            });
          }
        }
      }
    }
  }

  public TaboolaRecommendationsView(Context context) {
    this(context, null);
  }

  public TaboolaRecommendationsView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TaboolaRecommendationsView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.context = context;

    initViews();
  }

  private void initViews() {

    // The view starts hidden, so nothing shows until a non-empty result arrives.
    setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    setOrientation(LinearLayout.VERTICAL);

    setVisibility(GONE);

    // Inflated without attaching and then added, so the header is the first child and the grid,
    // added below, is the second.
    View branding = LayoutInflater.from(context).inflate(LayoutIds.frn_recommendation_header_taboola, this, false);
    addView(branding);

    View sponsored = branding.findViewById(ViewIds.frn_text_sponsored_by_taboola);
    sponsored.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // The sponsored label uses the same listener as the cards, but passes a URL from a string
        // resource; an empty string sends nothing.
        String taboolaUrl = context.getResources().getString(ResString.frn_recommendation_taboola_url);
        if (!TextUtils.isEmpty(taboolaUrl) && null != clickListener) {
          clickListener.onRecommendationClicked(taboolaUrl);
        }
      }
    });

    recyclerView = new RecyclerView(context);
    addView(recyclerView);
  }

  /**
   * Each successful load replaces the adapter and layout manager. columnCount is read here before
   * layout creates any view holder, so the cells get the current count.
   */
  private void setRecommendations(List<SessionResponse.ListItem> recommendations) {
    adapter = new RecommendationsAdapter(context, recommendations);
    columnCount = context.getResources().getInteger(IntegerIds.taboola_recommendation_column);

    recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
    recyclerView.setAdapter(adapter);

    setVisibility(View.VISIBLE);
  }

  /**
   * Ignored while an earlier request has succeeded; each call that passes the check starts a new
   * task on the shared thread pool.
   */
  public void loadRecommendations(String sourceUrl) {
    if (!recommendationsLoaded) {
      new FetchAdIdAndRecommendationsTask(sourceUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // The column count is re-read because the integer resource can differ by configuration, such
    // as orientation. The grid is then rebuilt with the new count.
    columnCount = context.getResources().getInteger(IntegerIds.taboola_recommendation_column);

    if (null != recyclerView && recyclerView.getAdapter() != null) {
      recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
      recyclerView.getAdapter().notifyDataSetChanged();
    }
  }

  public void setRecommendationClickListener(BannerAdListener listener) {
    this.clickListener = listener;
  }

  /**
   * Sets the flag at most once, and only after recommendations have been shown.
   */
  public void trackViewEvent() {
    if (null != adapter && !viewTracked) {
      viewTracked = true;
    }
  }
}
