/*
 * Screen for searching locations: onCreate sets up the toolbar and title and finds the location
 * fragment in its layout, then the options menu adds a search view whose text changes go to that
 * fragment. The fragment field is set in onCreate, which runs before the menu is built, so the
 * query listener can use it.
 */
package com.sydania.news.activity

import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import app.resources.LayoutIds
import app.resources.MenuIds
import app.resources.ResString
import app.resources.ViewIds
import com.sydania.news.analytics.AnalyticsTracker
import com.sydania.news.fragment.SearchLocationFragment
import com.sydania.news.fragment.WeatherFragment

class SearchLocationActivity : BaseActivity() {
  private lateinit var mSearchLocationFragment: SearchLocationFragment
  var weatherFragmentInstance: WeatherFragment? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(LayoutIds.frn_activity_search_location)

    setSupportActionBar(findViewById<View>(ViewIds.frn_toolbar) as Toolbar)
    styleToolbarIcons()
    setTitle(ResString.frn_search_location)

    // The cast throws if the layout has no SearchLocationFragment with this id; the lateinit field
    // must be set before any query text arrives.
    mSearchLocationFragment = supportFragmentManager.findFragmentById(ViewIds.frn_fragment_locations) as SearchLocationFragment
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(MenuIds.frn_activity_search_location, menu)
    val menuItem = menu.findItem(ViewIds.frn_menu_search)

    val searchView = menuItem.actionView as SearchView
    searchView.queryHint = getString(ResString.frn_search_zip_code_city)
    searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      // Returning false leaves submit handling to the search view's default action.
      override fun onQueryTextSubmit(textToSubmit: String): Boolean = false

      override fun onQueryTextChange(newSearchText: String) : Boolean {
        // Only searches while the view is expanded, so text changes while it is iconified are
        // ignored.
        if (!searchView.isIconified) {
          mSearchLocationFragment.searchLocation(newSearchText)
        }
        return false
      }
    })

    searchView.addOnAttachStateChangeListener(AttachStateListener())

    // Expanding at once opens the search field as soon as the menu appears.
    menuItem.expandActionView()
    return true
  }

  override fun onStart() {
    super.onStart()
    AnalyticsTracker.trackScreenViewCitySearch()
  }
}
