/*
 * Lets the user search for a location by text and pick one from a list. Each call to
 * searchLocation shows the spinner and reschedules one shared SearchRunnable on the handler, so
 * only the last query in a 500 ms burst reaches the weather API. The response replaces the
 * adapter's list or shows an empty message. Tapping a row saves that location to the app config
 * and to the saved-locations preference, then closes the host SearchLocationActivity. onCreateView
 * must bind the views and onActivityCreated must build the adapter before any search runs.
 */
package com.sydania.news.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutIds
import app.resources.ResString
import app.resources.ViewIds
import com.sydania.news.activity.SearchLocationActivity
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.core.network.endpoint.FRNWeatherApiInterface
import com.sydania.news.model.config.AppConfig
import com.sydania.news.model.config.conditions.ConditionsLocation
import com.sydania.news.network.param.NameValuePair
import com.sydania.news.network.retrofit.WeatherApiClient
import com.sydania.news.ui.ColorUtils
import com.sydania.news.ui.PrefUtils
import com.sydania.news.widget.CustomTextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchLocationFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyText: CustomTextView
    private lateinit var loadingProgress: ProgressBar
    private lateinit var adapter: LocationAdapter
    /**
     * Bound to the looper of the thread that constructs the fragment; the delayed search and its
     * view updates run there.
     */
    private val handler = Handler()
    /**
     * One instance is reused for every search, so its query field always holds the most recent
     * request.
     */
    private val searchRunnable = SearchRunnable()


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // context!! throws if the fragment is not attached. The search callbacks write into this
        // adapter, so it must exist before any search completes.
        adapter = LocationAdapter(context!!)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutIds.frn_fragment_locations, container, false)
        recyclerView = view.findViewById(ViewIds.frn_recycler_view_locations)
        emptyText = view.findViewById(ViewIds.frn_text_empty)
        loadingProgress = view.findViewById(ViewIds.frn_progress_bar_loading)
        ColorUtils.setBackgroundToPrimaryColor(view.findViewById<FrameLayout>(ViewIds.frn_layout_root))
        return view
    }

    /**
     * Drops a search still waiting on its delay; a request that has already been enqueued is not
     * cancelled.
     */
    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(searchRunnable)
    }

    /**
     * Expects adapter.locations to have been replaced already; it only hides the message and
     * spinner and redraws the list.
     */
    private fun showResults() {
        emptyText.visibility = View.GONE
        loadingProgress.visibility = View.GONE
        adapter.notifyDataSetChanged()
    }

    /**
     * Shared by the null-body and failure paths: it clears the list and shows the no-results
     * message.
     */
    private fun showEmptyState() {
        adapter.locations = emptyList()
        adapter.notifyDataSetChanged()
        emptyText.setText(ResString.frn_message_empty_search_result)
        emptyText.visibility = View.VISIBLE
        loadingProgress.visibility = View.GONE
    }

    /**
     * Also called from a row click. It touches the lateinit views, so it must not run before
     * onCreateView.
     */
    fun searchLocation(query: String) {
        emptyText.visibility = View.GONE
        loadingProgress.visibility = View.VISIBLE
        // Debounce: only the latest query is searched after the delay
        handler.removeCallbacks(searchRunnable)
        // Typing "a", "ab", "abc" less than 500 ms apart removes each earlier post, so only one
        // request, for "abc", is made.
        searchRunnable.query = query
        handler.postDelayed(searchRunnable, 500)
    }


    private inner class SearchRunnable : Runnable {
        var query: String? = null

        override fun run() {

            // A new Retrofit service is created on every run.
            val apiInterface = WeatherApiClient.getClient().create(FRNWeatherApiInterface::class.java)
            // TextUtils.isEmpty treats null and "" alike, so both fall through to the prompt
            // branch below.
            if (!TextUtils.isEmpty(query)) {
                // Enqueued asynchronously; Retrofit on Android delivers these callbacks on the
                // main thread, where the views are updated. The affiliate id is passed as null if
                // the config or customer is missing.
                apiInterface.getLocations(query, AppConfigManager.getInstance().appConfig?.customer?.affiliateId).enqueue(object : Callback<List<NameValuePair>> {
                    override fun onResponse(call: Call<List<NameValuePair>>, response: Response<List<NameValuePair>>) {
                        // A null body, as with an error status, counts as no results; an empty
                        // list still goes through showResults and shows an empty list without the
                        // message.
                        val locations = response.body()
                        if (locations != null) {
                            adapter.locations = locations
                            showResults()
                        } else {
                            Log.i("100", "No location found")
                            showEmptyState()
                        }
                    }

                    override fun onFailure(call: Call<List<NameValuePair>>, t: Throwable) {
                        Log.e(TAG, "Error in searching location by postal code", t)
                        showEmptyState()
                    }
                })
            } else if (activity != null && isAdded) {
                Log.d(TAG, "Search with empty query")
                adapter.locations = emptyList()
                adapter.notifyDataSetChanged()
                emptyText.text = getString(ResString.frn_search_by_city_or_zip_code)
                emptyText.visibility = View.VISIBLE
                loadingProgress.visibility = View.GONE
            }
        }
    }

    /**
     * Holds its list wholesale; callers replace locations and call notifyDataSetChanged rather
     * than sending item-level updates.
     */
    private inner class LocationAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        var locations: List<NameValuePair> = ArrayList()

        override fun getItemCount(): Int {
            return locations.size
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return LocationViewHolder(inflater.inflate(LayoutIds.frn_list_item_location, viewGroup, false))
        }

        override fun onBindViewHolder(recyclerViewHolder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder only ever creates LocationViewHolder, so this cast always
            // succeeds.
            val holder = recyclerViewHolder as LocationViewHolder
            holder.setLocation(locations[position])
        }
    }

    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val locationText: TextView = itemView.findViewById(ViewIds.frn_text_location)
        private val iconImage: ImageView = itemView.findViewById(ViewIds.frn_image)
        private var location: NameValuePair? = null

        /**
         * Removes any drawables the item layout declares and makes the whole row the click target.
         */
        init {

            locationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            iconImage.setImageDrawable(null)
            itemView.setOnClickListener(this)
        }

        /**
         * Requires setLocation to have run, since the !! throws otherwise. The handler builds a
         * ConditionsLocation from the row's name and value, starts a new search with the name, and
         * adds the location to the global locations. It then appends the location to the saved
         * list, writes that list back as JSON, and finishes the activity if the host is
         * SearchLocationActivity.
         */
        override fun onClick(view: View) {
            Log.d("100", "location clicked" + location!!.paramName)

            val loc = ConditionsLocation(location?.paramName, -180f, -180f, true, location?.paramValue)
            searchLocation(location!!.paramName)
            AppConfigManager.getInstance().appConfig.addToGlobalLocation(loc)
           var locations= AppConfig.getSavedConditionsLocations()
            locations.add(loc)
            // The anonymous TypeToken subclass captures the generic List<ConditionsLocation> type
            // so Gson serializes the elements with their declared type.
            val type = object : TypeToken<List<ConditionsLocation>>() {

            }.type

            PrefUtils.setPref("user_saved_locations",  Gson().toJson(locations, type))

            val activity = activity
            if (activity is SearchLocationActivity) {
                activity.finish()
            }

        }

        /**
         * Called on every bind, so a recycled holder always clicks through to the row it currently
         * shows.
         */
        fun setLocation(location: NameValuePair) {
            this.location = location
            locationText.text = location.paramName

        }
    }

    companion object {

        private val TAG = SearchLocationFragment::class.java.simpleName
    }
}
