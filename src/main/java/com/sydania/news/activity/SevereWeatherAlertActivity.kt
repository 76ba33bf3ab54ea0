/*
 * Shows severe weather alerts for one location in four swipeable tabs: warning, watch, advisory
 * and other. onCreate reads the location and alert type from the intent built by newInstance and
 * fills a pager with one WeatherAlertFragment per type. It then links the pager to the tab layout
 * and replaces each tab with a text view that carries a coloured dot when alerts of that category
 * exist. The starting page comes from the alert type, and each later page change reloads the
 * banner ad and logs a screen view. Tab text colours sit in the companion so TabSelectedListener
 * can apply them.
 */
package com.sydania.news.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.resources.DrawableIds
import app.resources.LayoutIds
import app.resources.ResString
import app.resources.ViewIds
import com.sydania.news.analytics.AnalyticsTracker
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.fragment.WeatherAlertFragment
import com.sydania.news.ui.ColorUtils
import com.google.android.material.tabs.TabLayout

class SevereWeatherAlertActivity : BaseActivity() {
  private lateinit var mTabLayout: TabLayout
  private lateinit var mViewPager: ViewPager
  private lateinit var mToolbar: Toolbar
  /**
   * Alert type from the intent; it picks the starting page and is logged once at creation.
   */
  private lateinit var mAlertType: String
  /**
   * Location key passed to every page fragment and used to look up alerts for the tab dots.
   */
  private lateinit var mLocation: String

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val weatherConfig = AppConfigManager.getInstance().appConfig.weather
    setAdsSuppressed(!weatherConfig.showAds)
    setBannerAdTarget(weatherConfig.adTarget)

    setContentView(LayoutIds.activity_severe_weather_alert)
    setTitle(ResString.frn_weather_alerts_lowercase)
    // The !! reads below throw if either extra is missing, so the activity must be launched with
    // the intent from newInstance.
    val intent = getIntent()
    // Both extras come from newInstance.
    mAlertType = intent.getStringExtra(ARG_ALERT_TITLE)!!
    mLocation = intent.getStringExtra(ARG_LOCATION)!!

    mToolbar = findViewById(ViewIds.frn_toolbar)
    setSupportActionBar(mToolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    mViewPager = findViewById(ViewIds.frn_viewpager)
    // The adapter must be set before currentItem is assigned and before setupWithViewPager builds
    // tabs from its pages.
    setupViewPager(mViewPager)
    // Example: "watch" opens page 1; any type not listed falls to page 3, the "other" tab.
    mViewPager.currentItem = getTabIndex(mAlertType)
    mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
      override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        reloadBannerAd()
        // Position indexes alertTypes in the same order the adapter was filled, so page 2 logs
        // "advisory".
        val alertType = alertTypes[position]
        AnalyticsTracker.trackScreenViewWeatherAlertDetail(alertType)
      }
    })

    mTabLayout = findViewById(ViewIds.frn_tabs)
    mTabLayout.setSelectedTabIndicatorColor(Color.WHITE)
    // setupWithViewPager creates one tab per page, so setupTabs must run after it to find tabs 0
    // to 3.
    mTabLayout.setupWithViewPager(mViewPager)
    mTabLayout.addOnTabSelectedListener(TabSelectedListener())
    setupTabs()
    // If this tab is already selected, select() reaches onTabReselected, which the listener
    // handles the same way, so the starting tab gets the selected colour either way.
    mTabLayout.getTabAt(mViewPager.currentItem)?.select()
    // Runs after mTabLayout is assigned, since tintToolbar colours it.
    tintToolbar(mToolbar)

    // The starting page is logged here because the page listener was added after currentItem was
    // set and so never saw it.
    AnalyticsTracker.trackScreenViewWeatherAlertDetail(mAlertType)
  }

  private fun tintToolbar(toolbar: Toolbar) {
    val appConfig = AppConfigManager.getInstance().appConfig
    val brandCustomization = appConfig.brandCustomization
    // Without brand customization the default tab and arrow colours stay.
    if (brandCustomization != null) {
      val backgroundColor = brandCustomization.primaryBackgroundColorValue
      val foregroundColor = brandCustomization.primaryForegroundColorValue
      mTabLayout.setBackgroundColor(backgroundColor)
      val upArrow = toolbar.navigationIcon
      // MULTIPLY multiplies the arrow's colour channels by the foreground colour, so a white arrow
      // takes that colour exactly.
      upArrow?.setColorFilter(foregroundColor, PorterDuff.Mode.MULTIPLY)
    }
  }

  /**
   * A null colour means no alerts of that category, so the tab gets no dot; otherwise the dot is
   * tinted with SRC_ATOP, which keeps its shape and replaces its colour.
   */
  private fun createAlertDot(color: Int?): Drawable? {
    if (color == null) return null
    val drawable = ContextCompat.getDrawable(this, DrawableIds.frn_ic_alert_dot_indicator)
    drawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    return drawable
  }

  private fun getTabIndex(alertType: String): Int {
    return when (alertType) {
      "warning" -> 0
      "watch" -> 1
      "advisory" -> 2
      else -> 3
    }
  }

  /**
   * A category gets a dot colour only if at least one loaded alert has that category; unknown
   * categories are ignored. Example: two alerts both in "watch" set only watchColor, so only tab 1
   * shows a dot.
   */
  private fun setupTabs() {
    var watchColor: Int? = null
    var warningColor: Int? = null
    var advisoryColor: Int? = null
    var otherColor: Int? = null

    // A null result leaves every colour null and no tab shows a dot.
    val weatherAlerts = WeatherAlertFragment.getWeatherAlerts(mLocation)
    if (weatherAlerts != null) {
      val weatherConfig = AppConfigManager.getInstance().appConfig.weather
      for (alert in weatherAlerts) {
        when(alert.category) {
          "warning" -> warningColor = weatherConfig.warningColor
          "watch" -> watchColor = weatherConfig.watchColor
          "advisory" -> advisoryColor = weatherConfig.advisoryColor
          "other" -> otherColor = weatherConfig.advisoryColor
        }
      }
    }

    // Each tab view is inflated without a parent and cast to TextView; TabSelectedListener later
    // casts it to CustomTextView, so the layout root must be that type.
    LayoutInflater.from(this).inflate(LayoutIds.frn_view_severe_weather_alert_tab, null).let { tab ->
      val warningTab = tab as TextView
      warningTab.text = getString(ResString.frn_severe_weather_category_warning)
      // Every tab starts in the unselected colour; the listener recolours the chosen one.
      warningTab.setTextColor(unselectedColor)
      warningTab.setCompoundDrawablesWithIntrinsicBounds(null, null, createAlertDot(warningColor), null)
      // Tab indexes 0 to 3 must match the page order in setupViewPager and getTabIndex.
      mTabLayout.getTabAt(0)?.customView = warningTab
    }

    LayoutInflater.from(this).inflate(LayoutIds.frn_view_severe_weather_alert_tab, null).let { tab ->
      val watchTab = tab as TextView
      watchTab.text = getString(ResString.frn_severe_weather_category_watch)
      watchTab.setTextColor(unselectedColor)
      watchTab.setCompoundDrawablesWithIntrinsicBounds(null, null, createAlertDot(watchColor), null)
      mTabLayout.getTabAt(1)?.customView = watchTab
    }

    LayoutInflater.from(this).inflate(LayoutIds.frn_view_severe_weather_alert_tab, null).let { tab ->
      val advisoryTab = tab as TextView
      advisoryTab.text = getString(ResString.frn_severe_weather_category_advisory)
      val dot = createAlertDot(advisoryColor)
      advisoryTab.setTextColor(unselectedColor)
      advisoryTab.setCompoundDrawablesWithIntrinsicBounds(null, null, dot, null)
      mTabLayout.getTabAt(2)?.customView = advisoryTab
    }

    LayoutInflater.from(this).inflate(LayoutIds.frn_view_severe_weather_alert_tab, null).let { tab ->
      val otherTab = tab as TextView
      otherTab.text = getString(ResString.frn_severe_weather_category_other)
      otherTab.setTextColor(unselectedColor)
      otherTab.setCompoundDrawablesWithIntrinsicBounds(null, null, createAlertDot(otherColor), null)
      mTabLayout.getTabAt(3)?.customView = otherTab
    }
  }

  /**
   * This page order gives positions their meaning for getTabIndex, onPageSelected and setupTabs.
   */
  private fun setupViewPager(viewPager: ViewPager) {
    val adapter = FragmentListAdapter(supportFragmentManager)
    adapter.addFragment(WeatherAlertFragment.newInstance(mLocation, alertTypes[0]))
    adapter.addFragment(WeatherAlertFragment.newInstance(mLocation, alertTypes[1]))
    adapter.addFragment(WeatherAlertFragment.newInstance(mLocation, alertTypes[2]))
    adapter.addFragment(WeatherAlertFragment.newInstance(mLocation, alertTypes[3]))
    viewPager.adapter = adapter
  }

  /**
   * Pager adapter over a fixed list; FragmentPagerAdapter keeps created pages in the fragment
   * manager and calls getItem only for a position it has not yet created.
   */
  class FragmentListAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val mFragmentList = ArrayList<WeatherAlertFragment>()

    fun addFragment(fragment: Fragment) {
      // The cast throws ClassCastException for any other fragment type.
      mFragmentList.add(fragment as WeatherAlertFragment)
    }

    override fun getItem(position: Int): Fragment {
      return mFragmentList[position]
    }

    override fun getCount(): Int {
      return mFragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
      // Titles are empty because setupTabs replaces each tab with its own custom view.
      return ""
    }
  }

  companion object {
    private const val ARG_ALERT_TITLE = "alert_title"
    private const val ARG_LOCATION = "location"

    /**
     * Shared with TabSelectedListener: white at brightness factor 1 for the selected tab, 0.75 for
     * unselected tabs.
     */
    val selectedColor = ColorUtils.adjustColorBrightness(Color.WHITE, 1f)
    val unselectedColor = ColorUtils.adjustColorBrightness(Color.WHITE, 0.75f)
    /**
     * Order matches tab and page indexes 0 to 3.
     */
    private val alertTypes = arrayOf("warning", "watch", "advisory", "other")

    /**
     * Builds the launch intent carrying both extras that onCreate reads with !!.
     */
    @JvmStatic
    fun newInstance(context: Context, location: String, alertTitle: String): Intent {
      val intent = Intent(context, SevereWeatherAlertActivity::class.java)
      intent.putExtra(ARG_ALERT_TITLE, alertTitle)
      intent.putExtra(ARG_LOCATION, location)
      return intent
    }
  }
}
