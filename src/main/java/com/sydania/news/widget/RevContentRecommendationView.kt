/*
 * Shows sponsored recommendations for a page as a grid below a sponsored-by header, and stays
 * hidden until results arrive. A caller sets the click listener and then calls loadRecommendations
 * with the page URL. The provider settings from the app config drive an asynchronous request, and
 * a successful non-empty response builds the adapter and grid and makes the view visible. Each
 * view holder sizes its thumbnail from the display width and the shared column count, which is
 * reread on configuration change. Clicks on the header and on items reach the listener as URLs.
 */
package com.sydania.news.widget

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydania.news.App
import com.sydania.news.R
import com.sydania.news.api.client.TrendsClient
import com.sydania.news.api.response.ContentResponse
import com.sydania.news.api.response.ContentResponse.ContentItem
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.recommendation.BannerAdListener
import com.sydania.news.network.endpoint.RevContentApi
import com.sydania.news.ui.DisplayUtils
import com.squareup.picasso.Picasso
import org.apache.commons.lang3.StringUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RevContentRecommendationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    private var recyclerView: RecyclerView? = null
    private var recommendationClickListener: BannerAdListener? = null
    private var adapter: RecommendationAdapter? = null
    /**
     * Set before the adapter is attached in setRecommendations, because every view holder divides
     * the content width by it when it is created.
     */
    private var columnCount: Int = 0

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = LinearLayout.VERTICAL
        // Hidden at first, so a failed, empty or never-made fetch leaves the view taking no space.
        visibility = View.GONE

        val headerView = LayoutInflater.from(context).inflate(R.layout.frn_recommendation_header_taboola, this, false)
        addView(headerView)
        val sponsoredBy = headerView.findViewById<CustomTextView>(R.id.frn_text_sponsored_by_taboola)
        sponsoredBy.text = context.getString(R.string.frn_sponsored_by_rev_content)
        // The listener is read at click time, so nothing is sent if it hasn't been set yet or if
        // the resource URL is empty.
        sponsoredBy.setOnClickListener {
            val url = context.resources.getString(R.string.frn_recommendation_rev_content_url)
            if (!TextUtils.isEmpty(url)) {
                if (recommendationClickListener != null) {
                    recommendationClickListener!!.onRecommendationClicked(url)
                }
            }
        }

        // Added after the header, so the grid sits beneath it in this vertical layout.
        this.recyclerView = RecyclerView(context)
        addView(recyclerView)
    }

    /**
     * Each call replaces both the adapter and the layout manager, so a later load shows only the
     * newer batch.
     */
    private fun setRecommendations(recommendations: List<ContentItem>) {
        columnCount = context.resources.getInteger(R.integer.taboola_recommendation_column)
        adapter = RecommendationAdapter(context, recommendations)
        recyclerView?.layoutManager = GridLayoutManager(context, columnCount)
        recyclerView?.adapter = adapter
        visibility = View.VISIBLE
    }

    fun loadRecommendations(url: String) {
        val recommendationConfig = AppConfigManager.getInstance().appConfig.recommendation
        // With no provider configured under this name, no request is made and the view stays
        // hidden.
        val provider = recommendationConfig.getProvider("revContent") ?: return
        // Asks for a batch of 5 items starting at 0; Retrofit encodes the page url as a query
        // value.
        TrendsClient.getClient().create(RevContentApi::class.java).getRecommendation(
                provider.apiKey,
                provider.publisherId,
                provider.widgetId,
                provider.domain,
                0,
                5,
                url,
                userAgent).enqueue(object : Callback<ContentResponse> {
            override fun onResponse(call: Call<ContentResponse>, response: Response<ContentResponse>) {
                // An unsuccessful status, a null body or an empty list all leave the view
                // unchanged; only non-empty content reaches setRecommendations.
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val recommendations = response.body()!!.content
                        if (recommendations.size > 0)
                            setRecommendations(recommendations)
                    }
                }
            }

            override fun onFailure(call: Call<ContentResponse>, t: Throwable) {
                // Failures are only logged, and the view keeps its current state.
                Log.e("RevContent", "Fetching RevContent recommendation failed. t = $t")
            }
        })
    }

    /**
     * Each read constructs a new WebView just to get the default user agent, and Android requires
     * that to happen on the main thread.
     */
    private val userAgent: String
        get() = WebView(context).settings.userAgentString

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The column resource can differ per configuration; a fresh GridLayoutManager applies the
        // new span, and notifyDataSetChanged rebinds the items.
        columnCount = context.resources.getInteger(R.integer.taboola_recommendation_column)
        if (recyclerView != null && recyclerView!!.adapter != null) {
            recyclerView!!.layoutManager = GridLayoutManager(context, columnCount)
            recyclerView!!.adapter!!.notifyDataSetChanged()
        }
    }

    fun setRecommendationClickListener(listener: BannerAdListener) {
        this.recommendationClickListener = listener
    }

    /**
     * Binds the fixed list passed in at creation; the inflater is built once in init from that
     * context.
     */
    private inner class RecommendationAdapter constructor(context: Context, internal val recommendations: List<ContentItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater

        override fun getItemCount(): Int {
            return recommendations.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as RecommendationViewHolder).setRecommendation(recommendations[position])
        }

        /**
         * Only RecommendationViewHolder is ever created, which is what the cast in
         * onBindViewHolder relies on.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = inflater.inflate(R.layout.frn_list_item_recommendation_taboola, parent, false)
            return RecommendationViewHolder(itemView)
        }

        init {
            this.inflater = LayoutInflater.from(context)
        }
    }

    private inner class RecommendationViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val context: Context
        private val thumbnailView: ImageView
        private val titleView: CustomTextView
        private val brandingView: CustomTextView
        private val picasso: Picasso
        private var recommendation: ContentItem? = null

        init {
            view.setOnClickListener(this)

            context = view.context
            picasso = Picasso.with(context)
            thumbnailView = view.findViewById<View>(R.id.frn_image_thumbnail) as ImageView
            titleView = view.findViewById<View>(R.id.frn_text_title) as CustomTextView
            brandingView = view.findViewById<View>(R.id.frn_text_branding) as CustomTextView

            // Each thumbnail gets an equal share of the display width minus both side margins, at
            // a 3:2 ratio, rounded down by integer division. For example, a width of 1080, a
            // margin of 24 and 2 columns give (1080 - 48) / 2 = 516 wide and 516 * 2 / 3 = 344
            // high.
            val margin = context.resources.getDimensionPixelSize(R.dimen.frn_recommendation_taboola_margin_horizontal)
            val contentWidth = DisplayUtils.getDisplayWidth() - margin * 2
            val imageWidth = contentWidth / columnCount
            val imageHeight = imageWidth * 2 / 3
            thumbnailView.layoutParams.width = imageWidth
            thumbnailView.layoutParams.height = imageHeight
            titleView.setWidth(imageWidth)
            brandingView.setWidth(imageWidth)
        }

        override fun onClick(v: View) {
            if (recommendation != null) {
                if (!TextUtils.isEmpty(recommendation!!.url)) {
                    var link: String? = recommendation!!.url
                    if (!link!!.startsWith("https://")) {
                        if (!link.startsWith("http://")) {
                            // protocol-relative links get http, bare hosts get http://
                            if (link.startsWith("//")) {
                                link = "http:" + recommendation!!.url!!
                            } else {
                                link = "http://" + recommendation!!.url!!
                            }
                        }
                    }
                    if (recommendationClickListener != null) {
                        recommendationClickListener!!.onRecommendationClicked(link)
                    }
                }
            }
        }

        internal fun setRecommendation(recommendation: ContentItem) {
            this.recommendation = recommendation
            titleView.text = recommendation.headline
            brandingView.text = recommendation.brand
            if (!StringUtils.isEmpty(recommendation.image)) {
                // Picasso resizes to the box set in init and center-crops, so images of any aspect
                // ratio fill the 3:2 area.
                picasso.load(recommendation.image)
                        .resize(thumbnailView.layoutParams.width, thumbnailView.layoutParams.height)
                        .centerCrop().into(thumbnailView)
            } else {
                // With no image URL, the thumbnail is cleared and given a flat background colour,
                // so a recycled holder doesn't keep a previous item's picture.
                thumbnailView.setImageResource(0)
                thumbnailView.setBackgroundColor(App.getContext().resources.getColor(R.color.white_glass))
            }
        }
    }

    companion object
}
