/*
 * Recolours tab text as selection changes: a selected or reselected tab takes the activity's
 * selected colour and an unselected tab the dimmer one. Every tab handled here must have a
 * CustomTextView as its custom view, or the casts throw.
 */
package com.sydania.news.activity

import com.sydania.news.widget.CustomTextView
import com.google.android.material.tabs.TabLayout

class TabSelectedListener : TabLayout.OnTabSelectedListener {
  override fun onTabSelected(tab: TabLayout.Tab) { selectTab(tab) }
  override fun onTabUnselected(tab: TabLayout.Tab) { (tab.customView as CustomTextView).setTextColor(SevereWeatherAlertActivity.unselectedColor) }
  override fun onTabReselected(tab: TabLayout.Tab) { selectTab(tab) }

  fun selectTab(tab: TabLayout.Tab) {
    val textView = tab.customView as CustomTextView
    textView.setTextColor(SevereWeatherAlertActivity.selectedColor)
  }
}
