/*
 * Shows the weather alerts for one location that belong to one category as a list, or an
 * empty-state message when none match. newInstance puts the location and category into the
 * fragment arguments. onCreateView inflates the layout and finds the views, and then
 * onActivityCreated builds the adapter and calls loadWeatherAlert. loadWeatherAlert fetches alerts
 * through getWeatherAlerts from the provider named in the app config. Each AlertViewHolder renders
 * one alert: its headline, time span, cleaned description, an icon, and an icon background tinted
 * by category.
 */
package com.sydania.news.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.core.model.weather.WeatherAlert
import com.sydania.news.weather2.WdtWeatherParser
import com.sydania.news.weather2.WeatherForecastProvider
import com.sydania.news.weather2.WeatherIconLookup
import com.sydania.news.ui.ColorUtils
import com.sydania.news.locale.LocaleManager
import com.sydania.news.widget.CustomTextView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class WeatherAlertFragment : Fragment() {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mEmptyText: TextView

    private var adapter: AlertAdapter? = null
    /**
     * After setWeatherAlerts the adapter holds this same list instance, so clearing or refilling
     * it changes what the adapter reads even before it is notified.
     */
    private val weatherAlerts = ArrayList<WeatherAlert>()

    private var alertCategory: String? = null

    /**
     * Needs the views from onCreateView. A null provider result or no category match leaves the
     * list empty and shows the empty-state text.
     */
    fun loadWeatherAlert(location: String, alertCategory: String) {
        this.alertCategory = alertCategory
        val weatherAlertList = getWeatherAlerts(location)

        weatherAlerts.clear()
        // Equality is exact and case-sensitive: with category "warning", an alert whose category
        // is "Warning" is dropped.
        weatherAlertList?.filter { it.category == this.alertCategory }?.let {
            weatherAlerts.addAll(it)
        }

        if (weatherAlerts.size > 0) {
            adapter?.setWeatherAlerts(weatherAlerts)
            adapter?.notifyDataSetChanged()

            mRecyclerView.visibility = View.VISIBLE
            mEmptyText.visibility = View.GONE
        } else {
            mEmptyText.text = getString(app.resources.ResString.frn_severe_weather_list_empty_state)
            mEmptyText.visibility = View.VISIBLE

            mRecyclerView.visibility = View.GONE
        }
    }

    /**
     * Runs after onCreateView, so both lateinit views are already assigned. With no arguments the
     * adapter is attached but nothing is loaded.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // create adapter
        val context = activity as Context
        adapter = AlertAdapter(context)

        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(context)

        arguments?.let {
            // newInstance always stores both keys, so these values are present when the fragment
            // was built through it.
            val location = it.getString(ARG_LOCATION)!!
            val alertCategory = it.getString(ARG_ALERT_CATEGORY)!!

            loadWeatherAlert(location, alertCategory)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentView: View = inflater.inflate(app.resources.LayoutIds.frn_fragment_severe_weather_alert, container, false)

        val rootContainer = fragmentView.findViewById<FrameLayout>(app.resources.ViewIds.frn_layout_root)
        val config = AppConfigManager.getInstance().appConfig
        // The root background comes from the app config, not from the layout.
        ColorUtils.setBackgroundColor(rootContainer, config.closingBackgroundColor)

        mRecyclerView = fragmentView.findViewById(app.resources.ViewIds.frn_recycler_view)
        mEmptyText = fragmentView.findViewById(app.resources.ViewIds.frn_text_empty)

        return fragmentView
    }

    /**
     * Creates one row view per alert using the full-screen alert item layout.
     */
    private class AlertAdapter(context: Context) : RecyclerView.Adapter<AlertViewHolder>() {
        private val inflater = LayoutInflater.from(context)

        private var alerts: List<WeatherAlert> = ArrayList()

        /**
         * Only swaps the reference and does not notify; loadWeatherAlert calls
         * notifyDataSetChanged right after.
         */
        fun setWeatherAlerts(alerts: List<WeatherAlert>) {
            this.alerts = alerts
        }

        override fun getItemCount(): Int {
            return alerts.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
            return AlertViewHolder(
                inflater.inflate(
                    app.resources.LayoutIds.frn_list_item_weather_alert_full_screen,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: AlertViewHolder, position: Int) {
            holder.setAlert(alerts[position])
        }
    }

    private class AlertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: CustomTextView = itemView.findViewById(app.resources.ViewIds.frn_text_title)
        private val descriptionView: CustomTextView = itemView.findViewById(app.resources.ViewIds.frn_text_description)
        private val effectedTimeView: CustomTextView = itemView.findViewById(app.resources.ViewIds.frn_id_text_effected_time)
        private val imageView: ImageView = itemView.findViewById(app.resources.ViewIds.frn_image_alert)

        /**
         * Deletes regex-matched blocks, then trims characters whose code is at or below a space
         * from both ends. An all-blank or empty input yields "".
         */
        fun getAdornString(rawString: String): String {
            var description = rawString

            // Remove bulleted site locations from description  ex. 12345-67890-> 1234-1234-1234 ..etc
            // oh and there is a UGC line in here too.. also remove ex 012345t0123z. ( ex. 012345t0123z.012345t0123z.012345t0123z. )
            val numbaRegEx = Regex("(?i)(/.*(\\d{6}t\\d{4}z(\\.|-)?){1,3}.*/(\\n|\\t\\n*))|((\\D{0,3}\\d{3,}(-|>))+(\\d{3,6})?(\\n|\\t\\n*))|(&&(.*\\n)+\\$\\$)|(\\n)+\\$\\$")
            val replacement = ""

            description = numbaRegEx.replace(description, replacement)

            var startIndex = 0
            var endIndex = description.length - 1

            var copyToBuffer = false

            // Phase one moves startIndex forward past blanks. Once it hits a visible character,
            // phase two moves endIndex back until it too hits one. Example: "  abc \n" stops at
            // start 2 and end 4.
            while (startIndex <= endIndex) {

                val index = if (!copyToBuffer) startIndex else endIndex
                val match = description[index] <= ' '

                if (!copyToBuffer) {
                    if (!match)
                        copyToBuffer = true
                    else
                        startIndex++
                } else {
                    if (!match)
                        break
                    else
                        endIndex--
                }
            }
            // endIndex is inclusive, so one is added; in the example this gives subSequence(2, 5),
            // which is "abc".
            return description.subSequence(startIndex, endIndex + 1).toString()
        }

        fun setAlert(alert: WeatherAlert) {
            // Built on every bind with the LocaleManager locale. It prints weekday, month, day,
            // year, 12-hour time, AM/PM marker and time zone.
            val dateFormatter = SimpleDateFormat(
                "EEEE, MMM dd yyyy, hh:mm a z",
                LocaleManager.getLocale()
            )
            val context = itemView.context

            // Uppercasing uses the device default locale, not the LocaleManager one used for
            // dates.
            titleView.text = alert.headline.uppercase(Locale.getDefault())
            titleView.setTextColor(Color.WHITE)

            // When there is a start time, both times fill the range string. Otherwise only the end
            // time goes into a separate end-only string.
            val effectiveTime = if (alert.startTime != null) {
                val startTime = dateFormatter.format(alert.startTime)
                val endTime = dateFormatter.format(alert.endTime)

                context.getString(
                    app.resources.ResString.frn_severe_weather_alert_placeholder_full_screen_effected_time,
                    startTime,
                    endTime
                )
            } else {
                val endTime = dateFormatter.format(alert.endTime)

                context.getString(
                    app.resources.ResString.frn_severe_weather_alert_placeholder_full_screen_end_time,
                    endTime
                )
            }

            effectedTimeView.text = effectiveTime
            effectedTimeView.setTextColor(Color.WHITE)

            // remove bullets first
            val strippedDescription = getAdornString(alert.description)
            // trim() also drops Unicode whitespace above the space character, which
            // getAdornString's own trimming keeps.
            descriptionView.text = strippedDescription.trim()
            descriptionView.setTextColor(Color.WHITE)

            // The alert type is lowercased before the icon lookup.
            imageView.setImageResource(WeatherIconLookup.getAlertResource(alert.type.lowercase(Locale.getDefault())))

            val config = AppConfigManager.getInstance().appConfig

            // the icon background is tinted by the alert category
            when (alert.category) {
                "watch" -> imageView.background.setColorFilter(
                    config.weather.watchColor,
                    PorterDuff.Mode.SRC_ATOP
                )
                "warning" -> imageView.background.setColorFilter(
                    config.weather.warningColor,
                    PorterDuff.Mode.SRC_ATOP
                )
                "advisory" -> imageView.background.setColorFilter(
                    config.weather.advisoryColor,
                    PorterDuff.Mode.SRC_ATOP
                )
                "other" -> imageView.background.setColorFilter(
                    config.weather.advisoryColor,
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        }
    }

    companion object {

        private const val ARG_ALERT_CATEGORY = "alert_category"
        private const val ARG_LOCATION = "location"

        /**
         * The config's provider name is compared ignoring case: "wsi" takes alerts from the full
         * forecast, and any other name uses WdtWeatherParser.
         */
        fun getWeatherAlerts(location: String): List<WeatherAlert>? {
            return if (AppConfigManager.getInstance().appConfig.weather.defaultProviderName.equals("wsi", ignoreCase = true)) {
                val weatherForecast = WeatherForecastProvider.getWeatherForecast(location)
                weatherForecast.weatherAlerts
            } else {
                WdtWeatherParser.getWeatherAlerts(location)
            }
        }

        /**
         * Both values travel in the arguments Bundle, which onActivityCreated reads back.
         */
        fun newInstance(location: String, alertCategory: String): WeatherAlertFragment {
            val args = Bundle()
            args.putString(ARG_ALERT_CATEGORY, alertCategory)
            args.putString(ARG_LOCATION, location)

            val fragment = WeatherAlertFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
