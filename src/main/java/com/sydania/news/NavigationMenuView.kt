/*
 * Builds a navigation drawer whose rows come from a flat list of MenuItem records, shown by an
 * inner RecyclerView adapter that picks a row layout from each item's numeric type. The adapter
 * expands and collapses nested regions and sections by rebuilding that list in place: it keeps the
 * prefix, re-adds the toggled row, then replays the tail. Taps go to the row view holder, which
 * opens activities, switches regions through AppConfigManager, or calls the host's
 * NavigationListener to move the pager and close the drawer. The highlighted row is tracked only
 * by its title in selectedItemTitle, and every change redraws all rows through bindMenu.
 */
package com.sydania.news

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ColorIds
import app.resources.DimenIds
import app.resources.DrawableIds
import app.resources.LayoutIds
import app.resources.ResString
import app.resources.ViewIds
import com.sydania.news.activity.ClosingActivity
import com.sydania.news.activity.InboxActivity
import com.sydania.news.activity.LinkActivity
import com.sydania.news.activity.RadarMapActivity
import com.sydania.news.activity.RainRadarMapActivity
import com.sydania.news.activity.SearchArticleActivity
import com.sydania.news.activity.SectionActivity
import com.sydania.news.activity.SettingsActivity
import com.sydania.news.activity.TrafficMapActivity
import com.sydania.news.activity.WeatherActivity
import com.sydania.news.activity.WebActivity
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.model.config.Region
import com.sydania.news.model.config.Section
import com.sydania.news.ui.ColorUtils
import com.sydania.news.ui.CommonUtils
import com.google.android.material.navigation.NavigationView
import org.apache.commons.lang3.StringUtils
import java.util.ArrayList

class NavigationMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : NavigationView(context, attrs, defStyle) {
    /**
     * Created and attached as a child of this view in the outer init block, so it is ready before
     * any public method runs.
     */
    private val recyclerView: RecyclerView
    private var adapter: MenuAdapter
    /**
     * Optional host callback; every call goes through a safe call, so with no listener those steps
     * do nothing, except where a result is forced with !! (the child-row tap path).
     */
    private var listener: NavigationListener? = null
    /**
     * Written by taps and region changes but not read anywhere in this class.
     */
    private var selectedSection: Section? = null
    /**
     * True only when the configured default weather provider is named exactly "wsi" and that
     * provider's conditions entry reports an SDK key; a missing provider entry makes the
     * comparison with true fail, giving false. Read again on every radar tap, so configuration
     * changes take effect without rebuilding the menu.
     */
    private val isWsiSdkEnabled: Boolean
        private get() {
            val appConfig = AppConfigManager.getInstance().appConfig
            val weather = appConfig.weather
            val defaultProviderName = weather.defaultProviderName
            return defaultProviderName == "wsi" && appConfig.getConditionsProvider(
                defaultProviderName
            )?.hasSdkKey() == true
        }

    /**
     * Redraws every row so that selection markers, counters and make-default labels are recomputed
     * from the current state.
     */
    fun bindMenu() {
        adapter.notifyDataSetChanged()
    }

    fun setEventListener(listener: NavigationListener) {
        this.listener = listener
    }

    /**
     * The highlighted row is matched by title equality, so two rows that share a title are
     * highlighted together. A null title highlights nothing.
     */
    var selectedItemTitle: String? = null
        private set

    fun setSelectedItemTitle(title: String) {
        selectedItemTitle = title
    }

    /**
     * Updates the tracked inbox row, if there is one, and redraws all rows.
     */
    fun setInboxCount(inboxCount: Int) {
        adapter.setInboxCount(inboxCount)
    }

    /**
     * Replaces the whole row list without redrawing; call bindMenu afterwards to show it.
     */
    fun setNavigationMenuItems(items: ArrayList<MenuItem>) {
        adapter.setMenuItems(items)
    }

    fun setRegionIndex(regionIndex: Int) {
        adapter.regionIndex = regionIndex
    }

    fun setSectionIndex(sectionIndex: Int) {
        adapter.regionIndex = sectionIndex
    }

    /**
     * One drawer row. type picks both the view holder and the tap behaviour; childLevel is the
     * nesting depth used for indentation and for collapsing; index is the row's position in the
     * adapter list when it was added, which the expand and collapse calls take as their starting
     * point. A count of -1 means no counter is shown.
     */
    class MenuItem @JvmOverloads constructor(
        var title: String,
        var titleLeftImageIcon: Int,
        var type: Int,
        var childLevel: Int? = 1,
        var isExpanded: Boolean? = false,
        var description: String = "",
        val regionItems: List<Any>? = null,
        var section: Section? = null,
        var iconId: Int = 0,
        var count: Int = -1,
        var index: Int = 0,
        val childItemsMap: Section? = null
    )

    /**
     * Callbacks the drawer needs from its host. getSectionPosition is expected to return -1 for a
     * section that is not in the pager; the tap handlers treat -1 as absent.
     */
    interface NavigationListener {
        fun setCurrentItem(position: Int)
        fun needPopulateMenu()
        fun closeDrawer()
        fun regionChanged(region: Region)
        fun sectionChanged(section: Section)
        fun loadSectionFragment(section: Section)
        fun getSectionPosition(section: Section): Int
    }

    /**
     * Binds one non-divider row and handles taps on the whole row and on its trailing icon. Both
     * taps use the same onClick, and the icon is told apart from the row by its view class.
     */
    private inner class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ), View.OnClickListener {
        private val selectorView: View
        private val titleView: TextView
        private val makeDefaultView: TextView
        private val descriptionView: TextView
        private val counterView: TextView
        private val iconView: ImageView
        private val context: Context
        /**
         * Last item bound to this holder; onClick reads it with !!, so a tap is only handled after
         * setItem has run.
         */
        private var menuItem: MenuItem? = null
        /**
         * Repaints every sub-view on each bind, including hidden ones, because recycled holders
         * keep the state left by the previous item.
         */
        fun setItem(item: MenuItem) {
            menuItem = item
            titleView.text = item.title.toUpperCase()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (item.titleLeftImageIcon != 0) {
                    val icon = resources.getDrawable(item.titleLeftImageIcon, null)
                    val selectedBg = resources.getDrawable(DrawableIds.frn_counter_bg, null)
                    DrawableCompat.setTint(icon, ColorUtils.getPrimaryForegroundColor())
                    DrawableCompat.setTint(
                        selectedBg,
                        ColorUtils.darker(ColorUtils.getPrimaryBackgroundColor(), 0.9f)
                    )
                    titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
                }
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(
                    item.titleLeftImageIcon,
                    0,
                    0,
                    0
                )
            }
            titleView.setCompoundDrawablesWithIntrinsicBounds(item.titleLeftImageIcon, 0, 0, 0)
            titleView.setTextColor(ColorUtils.getPrimaryForegroundColor())
            val type = item.type
            val paddingLeft = context.resources
                .getDimensionPixelOffset(DimenIds.frn_nav_title_text_padding_left)
            // Indentation depends on type and depth. With a base offset of 16 px and childLevel 2,
            // a MENU_TYPE_SECTION row gets 16 + 19 * 2 = 54 px and a type 0 row gets 16 + 22 * 2 =
            // 60 px. Types 2 and 4 stay at the base offset whenever regionIndex is not -1.
            // childLevel must be non-null for types 0 and 6, because it is read with !!.
            if (adapter.regionIndex != -1 && (type == 4 || type == 2)) {
                titleView.setPadding(paddingLeft, 0, 0, 0)
            } else if (type == MENU_TYPE_SECTION) {
                titleView.setPadding(paddingLeft + (paddingLeft + 3) * item.childLevel!!, 0, 0, 0)
            } else if (type == 0) {
                titleView.setPadding(paddingLeft + (paddingLeft + 6) * item.childLevel!!, 0, 0, 0)
            } else {
                val padding = context.resources
                    .getDimensionPixelOffset(DimenIds.frn_nav_title_text_padding_left)
                titleView.setPadding(padding, 0, 0, 0)
            }
            // Rows titled with the localized choose-region string are dimmed to 60 percent
            // opacity; all other rows are reset to full opacity.
            if (item.title == context.resources.getString(ResString.frn_choose_region)) {
                titleView.alpha = 0.6f
            } else {
                titleView.alpha = 1.0f
            }
            // The description line is shown only for region-type rows with non-empty text;
            // otherwise it is removed from layout.
            if (type == 2 && !TextUtils.isEmpty(item.description)) {
                descriptionView.text = item.description
                descriptionView.visibility = View.VISIBLE
                descriptionView.setTextColor(ColorUtils.getPrimaryForegroundColor())
            } else {
                descriptionView.visibility = View.GONE
            }
            // Every row shows its trailing icon by default, and the counter starts hidden; only
            // the inbox case below swaps them.
            iconView.setImageResource(item.iconId)
            iconView.visibility = View.VISIBLE
            iconView.setColorFilter(ColorUtils.getPrimaryForegroundColor())
            counterView.visibility = View.GONE
            counterView.setTextColor(ColorUtils.getPrimaryForegroundColor())
            val inboxCount = item.count
            var childSizeCount: Int? = null
            if (item.section?.subsections != null) {
                childSizeCount = item.section?.subsections?.size
            }

            // Only rows of MENU_TYPE_INBOX can show the counter, and then it replaces the icon. A
            // count of 0 shows "0"; the default -1 keeps the icon unless the row's section has
            // subsections.
            if ((inboxCount > -1 || childSizeCount != null && childSizeCount > 0) && item.type == MENU_TYPE_INBOX) {
                counterView.text = inboxCount.toString()
                counterView.visibility = View.VISIBLE
                iconView.visibility = View.GONE
            }
            // The selection bar is made invisible rather than gone, so highlighted and plain rows
            // keep the same layout.
            if (selectedItemTitle == item.title) {
                selectorView.visibility = View.VISIBLE
            } else {
                selectorView.visibility = View.INVISIBLE
            }
            selectorView.setBackgroundColor(ColorUtils.getPrimaryForegroundColor())
            val appConfigManager = AppConfigManager.getInstance()
            // The make-default label shows only on region-type rows that have no section, and only
            // while the selected region's name differs from the default region's name. It is
            // hidden first so recycled rows never keep a stale label.
            makeDefaultView.visibility = View.GONE
            if (item.section == null) {
                if (appConfigManager.selectedRegion != null && appConfigManager.defaultRegion != null) {
                    val hasChanged =
                        appConfigManager.selectedRegion.name != appConfigManager.defaultRegion.name
                    val isRegion = type == MENU_TYPE_REGION
                    makeDefaultView.visibility = if (isRegion && hasChanged) View.VISIBLE else View.GONE
                    makeDefaultView.setTextColor(ColorUtils.getPrimaryForegroundColor())
                }
            }
        }

        /**
         * Dispatches on the row type. An empty title ignores the tap and leaves the drawer open;
         * every other tap closes the drawer unless it only expanded or collapsed a row.
         */
        override fun onClick(v: View) {
            val context = v.context
            val mi = menuItem
            val mType = mi!!.type
            val mTitle = mi.title
            var closeDrawer = true
            if (!TextUtils.isEmpty(mTitle)) {
                when (mType) {
                    // Types 3, 4 and 5 are routed by comparing the title with localized strings,
                    // so a renamed string resource changes which screen opens. Titles that match
                    // none of them fall through to the section handling at the end.
                    3, 4, 5 -> if (StringUtils.equals(mTitle, context.getString(ResString.frn_inbox))) {
                        context.startActivity(Intent(context, InboxActivity::class.java))
                    } else if (StringUtils.equals(mTitle, context.getString(ResString.frn_search))) {
                        context.startActivity(Intent(context, SearchArticleActivity::class.java))
                    } else if (StringUtils.equals(mTitle, context.getString(ResString.frn_weather))) {
                        context.startActivity(Intent(context, WeatherActivity::class.java))
                    } else if (StringUtils.equals(mTitle, context.getString(ResString.frn_traffic))) {
                        // Nothing opens when traffic is disabled, but the drawer still closes.
                        val manager = AppConfigManager.getInstance()
                        if (manager.appConfig.trafficEnabled()) {
                            context.startActivity(Intent(context, TrafficMapActivity::class.java))
                        }
                    } else if (StringUtils.equals(mTitle, context.getString(ResString.frn_radar))) {
                        // Radar needs weather enabled and a radar block in the weather config.
                        // With both present, the WSI SDK check picks between the two map screens;
                        // without the block a short toast appears; with weather disabled nothing
                        // happens.
                        val manager = AppConfigManager.getInstance()
                        val appconfig = manager.appConfig
                        if (appconfig.weatherEnabled()) {
                            if (appconfig.weather.radarBlock != null) {
                                if (isWsiSdkEnabled) {
                                    context.startActivity(
                                        Intent(
                                            context,
                                            RadarMapActivity::class.java
                                        )
                                    )
                                } else {
                                    context.startActivity(
                                        Intent(
                                            context,
                                            RainRadarMapActivity::class.java
                                        )
                                    )
                                }
                            } else {
                                Toast.makeText(
                                    context, ResString.frn_alert_radar_disabled,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else if (StringUtils.equals(mTitle, context.getString(ResString.frn_settings))) {
                        context.startActivity(Intent(context, SettingsActivity::class.java))
                    } else {
                        // Sends a section to the screen that fits it. A homepage section moves the
                        // pager to position 0. Any other section is routed only if it has a feed
                        // URL, has subsections, is kept out of the pager, or is a closing section.
                        // Sections whose target display is a browser open the web or link screen
                        // with the feed URL. The rest move the pager when the listener reports a
                        // position, or else open the closing or standard section screen.
                        // sectionChanged is reported for every non-homepage section, even one that
                        // matched none of these cases.
                        val s = menuItem!!.section
                        if (s != null) {
                            selectedSection = s
                            // Homepage sections skip the feed checks and the sectionChanged
                            // callback.
                            if (s.isHomepage()) {
                                listener?.setCurrentItem(0)
                                highlightSection(s)
                            } else {
                                val feed = s.feed
                                if (feed != null && !StringUtils.isEmpty(feed.feedUrl) ||
                                    s.subsections != null && s.subsections.size > 0 ||
                                    !s.includeInPager || s.isClosing()
                                ) {
                                    // The browser check here ignores case, but the when below
                                    // matches the exact strings.
                                    if (!s.targetDisplay.equals(
                                            "internalBrowser",
                                            ignoreCase = true
                                        ) && !s.targetDisplay.equals(
                                            "externalBrowser",
                                            ignoreCase = true
                                        )
                                    ) {
                                        val sectionPosition = listener?.getSectionPosition(s)
                                        if (sectionPosition != null && sectionPosition != -1) {
                                            listener?.setCurrentItem(sectionPosition)
                                            highlightSection(s)
                                        } else if (s.isClosing()) {
                                            context.startActivity(
                                                ClosingActivity.newIntent(
                                                    context,
                                                    s
                                                )
                                            )
                                        } else if (s.isStandard()) {
                                            context.startActivity(
                                                SectionActivity.newIntent(
                                                    context,
                                                    s
                                                )
                                            )
                                        }
                                    } else {
                                        // Both browser targets read the feed with !!, so a browser
                                        // section reaches this point only if it has a feed. The
                                        // web screen receives the negation of showAds.
                                        when (s.targetDisplay) {
                                            "internalBrowser" -> context.startActivity(
                                                WebActivity.newInstance(
                                                    context,
                                                    s.title,
                                                    feed!!.feedUrl,
                                                    !s.showAds()
                                                )
                                            )
                                            "externalBrowser" -> context.startActivity(
                                                LinkActivity.newInstance(
                                                    context,
                                                    s.title,
                                                    feed!!.feedUrl
                                                )
                                            )
                                        }
                                    }
                                }
                                listener?.sectionChanged(s)
                            }
                        }
                    }
                    // A row with a section loads that section's fragment in place. A row without
                    // one is treated as a region name: tapping the already selected region, or any
                    // region when none is selected, asks the host to rebuild the menu; any other
                    // title switches regions.
                    0, 7 -> {
                        selectedSection = null
                        val appConfigManager = AppConfigManager.getInstance()
                        // Either a subsection or a child of a subsection
                        if (menuItem?.section != null) {
                            listener?.loadSectionFragment(menuItem?.section!!)
                            highlightSection(menuItem?.section!!)
                        } else {
                            // Find the region:
                            if (appConfigManager.selectedRegion == null || appConfigManager.selectedRegion.name == mTitle) {
                                listener?.needPopulateMenu()
                            } else {
                                // first throws NoSuchElementException when no configured region
                                // has exactly this title, so region rows must carry the region's
                                // name unchanged.
                                val foundRegion =
                                    appConfigManager.parentAppConfig.regions.first { i -> i.name == mTitle }
                                appConfigManager.selectRegion(foundRegion)
                                val regionConfig = appConfigManager.getRegionConfig(foundRegion)

                                // Find the first section included in the pager
                                selectedSection =
                                    regionConfig.sections.first { section -> section.includeInPager }
                                selectedItemTitle = null
                                listener?.regionChanged(foundRegion)
                            }
                        }
                    }
                    // For region and section rows, a tap on the arrow icon toggles expansion and a
                    // tap elsewhere opens the row's section. The icon is recognized by its runtime
                    // class name, so inflating it as a different ImageView subclass would send
                    // icon taps down the open-section path.
                    2, 6 -> if (menuItem != null) {
                        if (v::class.java.name.equals(
                                "androidx.appcompat.widget.AppCompatImageView",
                                ignoreCase = false
                            )
                        ) {
                            // Collapsing uses the row's stored index, which has to match its
                            // current position in the adapter list; openRegion and closeSubSection
                            // reassign indexes as they rebuild.
                            if (menuItem?.isExpanded == true) {
                                when (mType) {
                                    6, 2 -> adapter.closeSubSection(menuItem?.index!!)
                                    else -> listener?.needPopulateMenu()
                                }
                            } else {
                                when (mType) {
                                    6 -> adapter.openRegion(menuItem?.index!!)
                                    else -> adapter.openRegion(menuItem?.index!!)
                                }
                            }
                            // Expanding or collapsing keeps the drawer open
                            closeDrawer = false
                        } else {
                            // Follows the same routing as the type 3 to 5 section path, except for
                            // nested rows: a child row moves the pager to its top-level parent's
                            // page and then loads the child fragment over it. For example, a level
                            // 2 row whose parent section sits at pager position 3 calls
                            // setCurrentItem(3), highlights the parent, loads the child and
                            // highlights it. Because both highlights set the same title field, the
                            // child ends up marked.
                            if (menuItem?.section != null) {
                                val s = menuItem?.section!!
                                selectedSection = s
                                if (s.isHomepage()) {
                                    listener?.setCurrentItem(0)
                                    highlightSection(s)
                                } else {
                                    val feed = s.feed
                                    if (feed != null && !StringUtils.isEmpty(feed.feedUrl) ||
                                        s.subsections != null && s.subsections.size > 0 ||
                                        !s.includeInPager || s.isClosing()
                                    ) {
                                        if (!s.targetDisplay.equals(
                                                "internalBrowser",
                                                ignoreCase = true
                                            ) && !s.targetDisplay.equals(
                                                "externalBrowser",
                                                ignoreCase = true
                                            )
                                        ) {
                                            var parentMenuItem: MenuItem? = null
                                            if (menuItem!!.childLevel!! > 1) {
                                                // The parent row is the nearest row above this one
                                                // at the top level (childLevel 1 or less).
                                                // indexOf returns -1 for a missing item, which would
                                                // give an invalid range.
                                                val parentIndex =
                                                    adapter.menuItems.subList(0, adapter.menuItems.indexOf(menuItem!!))
                                                        .indexOfLast { (it.childLevel ?: 1) <= 1 }
                                                parentMenuItem = adapter.menuItems[parentIndex]
                                            }
                                            // Forced with !!, so this path needs a listener to be
                                            // set. When a parent was found, the parent's pager
                                            // position replaces the child's own.
                                            var sectionParentIndex = listener?.getSectionPosition(s)!!
                                            if (parentMenuItem != null) {
                                                sectionParentIndex =
                                                    listener?.getSectionPosition(parentMenuItem.section!!)!!
                                            }

                                            // Determine if the view pager contains the section
                                            // or if the section is the closing section
                                            if (sectionParentIndex == -1 || parentMenuItem != null) {
                                                if (s.isClosing()) {
                                                    context.startActivity(
                                                        ClosingActivity.newIntent(
                                                            context,
                                                            s
                                                        )
                                                    )
                                                } else {
                                                    if (s.isStandard()) {
                                                        if (parentMenuItem != null) {
                                                            listener?.setCurrentItem(
                                                                sectionParentIndex
                                                            )
                                                            highlightSection(parentMenuItem.section!!)
                                                        }
                                                        listener?.loadSectionFragment(s)
                                                        highlightSection(s)
                                                    }
                                                }
                                            } else {
                                                listener?.setCurrentItem(sectionParentIndex)
                                                highlightSection(s)
                                            }
                                        } else {
                                            when (s.targetDisplay) {
                                                "internalBrowser" -> context.startActivity(
                                                    WebActivity.newInstance(
                                                        context,
                                                        s.title,
                                                        feed!!.feedUrl,
                                                        !s.showAds()
                                                    )
                                                )
                                                "externalBrowser" -> context.startActivity(
                                                    LinkActivity.newInstance(
                                                        context,
                                                        s.title,
                                                        feed!!.feedUrl
                                                    )
                                                )
                                            }
                                        }
                                    }
                                    listener?.sectionChanged(s)
                                }
                            }
                            // Any tap that opened a section always closes the drawer.
                            closeDrawer = true
                        }
                    }
                }
                if (closeDrawer) {
                    listener?.closeDrawer()
                }
            }
        }

        /**
         * Marks the section's row by title and redraws every row so that the previous marker is
         * cleared.
         */
        private fun highlightSection(s: Section) {
            selectedItemTitle = s.title
            bindMenu()
        }

        /**
         * Looks up the sub-views once per holder. Both the row and the icon forward taps to
         * onClick, and the make-default label gets its own handler.
         */
        init {
            context = App.getContext()
            selectorView = itemView.findViewById(ViewIds.frn_view_selector)
            titleView = itemView.findViewById(ViewIds.frn_text_title)
            makeDefaultView = itemView.findViewById(ViewIds.frn_text_make_default)
            descriptionView = itemView.findViewById(ViewIds.frn_text_description)
            counterView = itemView.findViewById(ViewIds.frn_counter)
            iconView = itemView.findViewById(ViewIds.frn_image_icon)
            // Confirms before making the currently selected region the default. The dialog text
            // uses this row's title, while the change itself always applies to whatever region
            // AppConfigManager has selected. On confirm the label is hidden on this row only;
            // other rows update on the next redraw.
            makeDefaultView.setOnClickListener { v ->
                val title = this@NavigationMenuView.context.getString(
                    ResString.frn_change_default_region_title,
                    menuItem!!.title
                )
                val message = this@NavigationMenuView.context.getString(
                    ResString.frn_change_default_region_message,
                    menuItem!!.title
                )
                AlertDialog.Builder(v.context)
                    .setCancelable(true)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(ResString.frn_cancel) { dialog, _ -> dialog.dismiss() }
                    .setPositiveButton(
                        ResString.frn_change
                    ) { dialog, which ->
                        val appConfigManager = AppConfigManager.getInstance()
                        appConfigManager.makeSelectedRegionDefault()
                        makeDefaultView.visibility = View.GONE
                    }
                    .show()
            }
            titleView.contentDescription =
                this@NavigationMenuView.context.getString(ResString.frn_navigationview_category_name)
            descriptionView.contentDescription =
                this@NavigationMenuView.context.getString(ResString.frn_navigationview_category_description)
            makeDefaultView.contentDescription =
                this@NavigationMenuView.context.getString(ResString.frn_navigationview_make_default)
            itemView.setOnClickListener(this)
            iconView.setOnClickListener(this)
        }
    }

    /**
     * Thin separator row for MENU_TYPE_DIVIDER: a plain 1 dp view with a translucent white
     * background that takes no clicks or focus, so the tap handlers never see dividers.
     */
    private inner class DividerViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        init {
            itemView.setBackgroundColor(ContextCompat.getColor(context, ColorIds.frn_white_opacity_15))
            itemView.minimumHeight = CommonUtils.dpToPx(1, itemView.context)
            itemView.isClickable = false
            itemView.isFocusable = false
            itemView.isFocusableInTouchMode = false
        }
    }

    /**
     * Holds the row list and rebuilds it for expand and collapse. Rows are always appended at the
     * end of the list, so each row's index is the list size at the moment it is added.
     */
    private inner class MenuAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater
        /**
         * Points to the inbox row that is currently in the list, so that inbox counts can be
         * updated without searching.
         */
        private var inboxItem: MenuItem? = null
        internal var menuItems: ArrayList<MenuItem> = ArrayList()
            private set
        /**
         * Only compared with -1 when indenting type 2 and 4 rows; the outer setters write it.
         */
        var regionIndex = 0
            internal set

        /**
         * Appends one row, or a row plus its children, in normalized form. A section with
         * subsections becomes either a full expansion through expandMenu or one collapsed or
         * expanded header, depending on the flags. A section without subsections goes through
         * setChildItems. A region list becomes an expanded header followed by one level 2 child
         * per String entry, and any other entries are skipped. Every other row is copied at level
         * 1, collapsed. Replaying an existing list through this method rebuilds it.
         */
        internal fun addMenuItems(section: MenuItem, isExpanded: Boolean? = false) {
            if (section.section != null) {
                if (section.section!!.subsections != null && section.section!!.subsections.size > 0) {
                    if (isExpanded == true) {
                        expandMenu(
                            section.section,
                            section.title,
                            section.childLevel,
                            section.type
                        )
                        return
                    }
                    // The header's arrow follows its own isExpanded flag, so replaying an expanded
                    // header that was not asked to expand keeps the up arrow without adding its
                    // children.
                    val index = menuItems.size
                    val subMenuIcon =
                        if (section.isExpanded == true) DrawableIds.frn_ic_arrow_up else DrawableIds.frn_ic_arrow_drop_down
                    val item = MenuItem(
                        section.section!!.title, 0,
                        section.type,
                        section.childLevel, section.isExpanded,
                        "", section.section!!.subsections, section.section, subMenuIcon,
                        -1, 0, section.childItemsMap
                    )
                    item.index = index
                    menuItems.add(item)
                    menuItems[index].title = section.section!!.title
                    return
                }
                setChildItems(section.title, section.type, section.section, section.childLevel!!)
            } else if (section.regionItems != null) {
                val index = menuItems.size
                val item = MenuItem(
                    "choose Region", 0, section.type
                    , 1, true, "", section.regionItems, null, DrawableIds.frn_ic_arrow_up
                )
                item.index = index
                menuItems.add(item)
                menuItems[index].title = "choose Region"
                for (o in section.regionItems!!) {
                    if (o is String) {
                        val regionItemTitle = o
                        setChildItems(regionItemTitle, 0, null, 2)
                    }
                }
            } else if (section.type == 0) {
                setChildItems(section.title, 0, null, section.childLevel!!)
            } else {
                val copy = MenuItem(
                    section.title,
                    section.titleLeftImageIcon,
                    section.type,
                    1,
                    false,
                    "",
                    null,
                    null,
                    section.iconId,
                    section.count,
                    menuItems.size
                )
                // The copy replaces the original in the list, so the inbox pointer moves to the
                // copy; without this, setInboxCount would update a row that is no longer shown.
                if (section === inboxItem) inboxItem = copy
                menuItems.add(copy)
            }
        }

        /**
         * Collapses the row at index. The prefix before it is kept, the row is re-added with a
         * down arrow, and the rows after it are replayed without its descendants. A region row
         * with no section is replaced by the selected region's name at level 0, which requires a
         * selected region.
         */
        internal fun closeSubSection(index: Int) {
            val currentRegion = menuItems[index]
            val itemCount = menuItems.size
            var subMenuItems = ArrayList<MenuItem>()
            if (itemCount > index + 2) {
                subMenuItems =
                    ArrayList(menuItems.subList(index + 1, itemCount))
            }
            menuItems = ArrayList(menuItems.subList(0, index))
            val newIndex = menuItems.size
            if (currentRegion.section == null) {
                val appConfigManager = AppConfigManager.getInstance()
                val selectedRegion = appConfigManager.selectedRegion
                menuItems.add(
                    MenuItem(
                        selectedRegion.name, 0, MENU_TYPE_REGION
                        , 0, false, "", currentRegion.regionItems, null,
                        DrawableIds.frn_ic_arrow_drop_down
                    )
                )
                menuItems[newIndex].index = newIndex
                menuItems[newIndex].title = selectedRegion.name
            } else {
                val item = MenuItem(
                    currentRegion.section!!.title, 0, currentRegion.type
                    , currentRegion.childLevel, false, "", currentRegion.section!!.subsections
                    , currentRegion.section, DrawableIds.frn_ic_arrow_drop_down, -1, 0, currentRegion.childItemsMap
                )
                item.index = newIndex
                menuItems.add(item) // closed menu
                menuItems[newIndex].title = currentRegion.section!!.title
            }
            val childLevel = currentRegion.childLevel
            var isChildRegion = true
            // Skips the leading tail rows that are deeper than the collapsed row, then stops
            // skipping at the first row at its level or above. For example, a level 1 row with
            // tail levels 2, 2, 1, 2 drops the first two rows and replays the last two.
            for (region in subMenuItems) {
                if (region.childLevel!! > childLevel!! && isChildRegion) continue
                if (region.childLevel!! <= childLevel) {
                    isChildRegion = false
                }
                addMenuItems(region)
            }
            notifyDataSetChanged()
        }

        /**
         * Appends an expanded header for the section and then one row per subsection. Leaf
         * subsections become type 0 rows one level deeper; subsections with their own children
         * become collapsed MENU_TYPE_SECTION rows, which setChildItems also places one level
         * deeper. Any type other than MENU_TYPE_SECTION produces a region-type header.
         */
        internal fun expandMenu(section: Section?, sectionTitle: String, childLevel: Int? = 1, type: Int) {
            val subsections = section?.subsections
            val index = menuItems.size
            // subTitles and subSections gain one entry per subsection each, so subsectionsIndex
            // keeps a title or nested section paired with its Section in the loop below.
            val subTitles = ArrayList<Any>()
            val subSections = ArrayList<Section>()
            if (subsections != null) {
                for (sub in subsections) {
                    if (sub.subsections != null && sub.subsections.size > 0) {
                        subTitles.add(sub)
                    } else {
                        subTitles.add(sub.title)
                    }
                    subSections.add(sub)
                }
            }
            // For example, expanding a level 1 section with a leaf A and a parent B gives the
            // header at level 1, A as type 0 at level 2, and B as a collapsed section row at level
            // 2.
            val menuType = if (type == MENU_TYPE_SECTION) MENU_TYPE_SECTION else MENU_TYPE_REGION
            val item = MenuItem(
                sectionTitle, 0, menuType,
                childLevel!!, true, "", section?.subsections, section, DrawableIds.frn_ic_arrow_up,
                -1, 0, section
            )
            item.index = index
            menuItems.add(item) // expanded menu
            menuItems[index].title = sectionTitle
            var subsectionsIndex = 0
            for (o in subTitles) {
                if (o is String) {
                    val subTitle = o
                    setChildItems(
                        subTitle,
                        0,
                        subSections[subsectionsIndex],
                        childLevel + 1
                    )
                } else if (o is Section) {
                    val subMenu = o
                    if (subMenu.subsections != null && subMenu.subsections.size > 0) {
                        setChildItems(
                            subMenu.title, MENU_TYPE_SECTION,
                            subMenu, childLevel
                        )
                    } else {
                        setChildItems(
                            subMenu.title, 0,
                            subSections[subsectionsIndex], childLevel + 1
                        )
                    }
                }
                subsectionsIndex++
            }
            // Redraws on its own, so the notify calls in openRegion and closeSubSection only
            // repeat the redraw.
            bindMenu()
        }

        public override fun getItemCount(): Int {
            return menuItems.size
        }

        /**
         * The row's menu type is used directly as the RecyclerView view type, so recycled holders
         * are only reused between rows of the same type.
         */
        public override fun getItemViewType(position: Int): Int {
            val menuItem = menuItems[position]
            return menuItem.type
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val menuItem = menuItems[position]
            val type = menuItem.type
            // Dividers have nothing to bind; every other type is assumed to have been created as a
            // MenuItemViewHolder by onCreateViewHolder.
            if (type != MENU_TYPE_DIVIDER) {
                val vh = holder as MenuItemViewHolder
                vh.setItem(menuItem)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
            val vh: RecyclerView.ViewHolder
            if (type != MENU_TYPE_DIVIDER) {
                val view = inflater.inflate(
                    LayoutIds.frn_list_item_navigation_menu, parent, false
                )
                vh = MenuItemViewHolder(view)
            } else {
                val div = View(parent.context)
                vh = DividerViewHolder(div)
            }
            return vh
        }

        /**
         * Expands the row at index by keeping the prefix, re-adding the row with expansion forced,
         * and replaying every following row. Because the prefix is exactly index rows long, the
         * expanded header lands back at index, and its description is then cleared.
         */
        internal fun openRegion(index: Int) {
            val menuItem = menuItems[index]
            val itemCount = menuItems.size
            val subMenuItems =
                if (itemCount > index + 1) ArrayList(
                    menuItems.subList(
                        index + 1,
                        itemCount
                    )
                ) else ArrayList<MenuItem>()
            // The list is rebuilt the same way closeSubSection does it: the prefix, then the row
            // re-added expanded, then the tail replayed. The tail is copied whenever at least one
            // item follows the row.
            menuItems = ArrayList(menuItems.subList(0, index))
            addMenuItems(menuItem, true)
            for (region in subMenuItems) {
                addMenuItems(region)
            }
            menuItems[index].description = ""
            notifyDataSetChanged()
        }

        /**
         * Appends a single child row. Type 0 makes a leaf at the given level; MENU_TYPE_SECTION
         * makes a collapsed parent one level deeper; type 4 makes a plain row carrying the
         * section. Any other type appends nothing.
         */
        internal fun setChildItems(
            title: String,
            type: Int,
            section: Section? = null,
            childLevel: Int? = 1
        ) {
            val index = menuItems.size
            if (type == 0) {
                val item = MenuItem(
                    title, 0, 0, childLevel!!, true, "", null, section, 0, -1, 0, null
                )
                item.index = index
                menuItems.add(item)
            } else if (type == MENU_TYPE_SECTION) {
                val item = MenuItem(
                    title, 0, MENU_TYPE_SECTION, childLevel!! + 1,
                    false, "", null, section, DrawableIds.frn_ic_arrow_drop_down, -1, 0, section
                )
                item.index = index
                menuItems.add(item)
            } else if (type == 4) {
                val newIndex = menuItems.size
                val item = MenuItem(
                    title, 0, 4,
                    index = newIndex
                )
                item.section = section
                menuItems.add(item)
            }
        }

        /**
         * Without a tracked inbox row the count is dropped, but all rows are still redrawn.
         */
        internal fun setInboxCount(inboxCount: Int) {
            if (inboxItem != null) {
                inboxItem!!.count = inboxCount
            }
            notifyDataSetChanged()
        }

        /**
         * Keeps the given list itself, not a copy, and tracks only the first inbox-typed row for
         * counter updates.
         */
        internal fun setMenuItems(items: ArrayList<MenuItem>) {
            this.menuItems = items
            inboxItem = null
            for (mi in items) {
                if (mi.type == MENU_TYPE_INBOX) {
                    inboxItem = mi
                    break
                }
            }
        }

        init {
            inflater = LayoutInflater.from(context)
        }
    }

    /**
     * Row type codes. Types 0, 3, 4 and 7 appear only as literals in the code above.
     */
    companion object {
        const val MENU_TYPE_REGION = 2
        const val MENU_TYPE_INBOX = 5
        const val MENU_TYPE_DIVIDER = 1
        const val MENU_TYPE_SECTION = 6
    }

    /**
     * The adapter is built with this view's context, and the list is added as a child of the
     * navigation view so that the drawer shows these rows.
     */
    init {
        recyclerView = RecyclerView(context)
        adapter = MenuAdapter(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        addView(recyclerView)
    }
}
