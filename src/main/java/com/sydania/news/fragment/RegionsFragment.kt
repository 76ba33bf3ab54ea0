/*
 * Shows the configured regions as single-choice chips and lets the host go on only once a chip is
 * chosen. renderRegions clears the flexbox, adds one chip per region with a non-empty name and
 * stores the Region in the chip's tag. After the first render it also pre-selects the chip equal
 * to AppConfigManager's selectedRegion. Clicking an unselected chip takes the selection from the
 * previous chip and passes the Region to AppConfigManager.selectRegion, while clicking the
 * selected chip only clears selectedRegionView. The start button tests selectedRegionView and
 * calls OnStartReadingListener, which the host must implement.
 */
package com.sydania.news.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.resources.DimenIds
import app.resources.DrawableIds
import app.resources.LayoutIds
import app.resources.ResString
import app.resources.StyleIds
import app.resources.ViewIds
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.model.config.Region
import com.sydania.news.widget.CustomTextView
import com.google.android.flexbox.FlexboxLayout
import java.util.Locale

class RegionsFragment : Fragment() {
    private lateinit var regionLayout: FlexboxLayout
    private lateinit var startButton: TextView
    /**
     * The one chip currently chosen, or null, and the start button's only test that a region was
     * picked.
     */
    private var selectedRegionView: TextView? = null
    private lateinit var titleText: TextView
    private lateinit var descriptionText: TextView
    private var eventListener: OnStartReadingListener? = null

    companion object {
        // The stored region is pre-selected on every render except the first one.
        var mFirstTime = true
    }

    interface OnStartReadingListener {
        fun onStartReadingClicked()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement
        // OnStartReadingListener.
        eventListener = context as OnStartReadingListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(LayoutIds.fragment_on_boarding_region, container, false)
        regionLayout = view.findViewById(ViewIds.layout_regions)
        startButton = view.findViewById(ViewIds.button_start_reading)
        titleText = view.findViewById(ViewIds.text_title)
        descriptionText = view.findViewById(ViewIds.text_description)
        renderRegions()
        startButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the view is checked: deselecting a chip clears it, but the region already
                // passed to selectRegion stays as it was.
                if (selectedRegionView != null)
                    eventListener?.onStartReadingClicked()
                else
                    Toast.makeText(context, ResString.on_boarding_message_no_region, Toast.LENGTH_SHORT).show()
            }
        })
        return view
    }

    private fun renderRegions() {
        // Removes chips from any earlier render, so calling this again does not duplicate them.
        regionLayout.removeAllViews()
        val regionClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                val textView = v as CustomTextView
                if (!textView.isSelected) {
                    // Single choice: the previous chip loses its selected flag before this one
                    // takes it.
                    selectedRegionView?.isSelected = false
                    textView.isSelected = true
                    textView.setTextAppearance(StyleIds.Frn_Text_OnBoardingButtonBold)
                    selectedRegionView = textView
                    // The choice reaches AppConfigManager as soon as the chip is clicked, not when
                    // start is pressed.
                    AppConfigManager.getInstance().selectRegion(textView.tag as Region)
                } else {
                    selectedRegionView = null
                    textView.isSelected = false
                    textView.setTextAppearance(StyleIds.Frn_Text_OnBoardingButton)
                }
            }
        }

        val paddingVertical = resources.getDimensionPixelSize(DimenIds.frn_on_boarding_tag_padding_vertical)
        val paddingHorizontal = resources.getDimensionPixelSize(DimenIds.frn_on_boarding_tag_padding_horizontal)
        val margin = resources.getDimensionPixelSize(DimenIds.frn_on_boarding_tag_margin)
        val selectedRegion = AppConfigManager.getInstance().selectedRegion
        for (region in AppConfigManager.getInstance().regions) {
            // Uppercased with the default locale, and regions whose name is empty get no chip.
            val title: String = region.name.uppercase(Locale.getDefault())
            if (!TextUtils.isEmpty(title)) {
                val textView = CustomTextView(context)
                textView.text = title
                textView.background = ContextCompat.getDrawable(context!!, DrawableIds.frn_background_on_boarding_tag)
                textView.setTextAppearance(StyleIds.Frn_Text_OnBoardingButton)
                textView.setPadding(paddingVertical, paddingHorizontal, paddingVertical, paddingHorizontal)
                val flexBoxLayoutParams = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                flexBoxLayoutParams.setMargins(margin, margin, margin, margin)
                textView.layoutParams = flexBoxLayoutParams
                regionLayout.addView(textView)
                textView.setOnClickListener(regionClickListener)
                // The Region object itself is stored, and the click listener reads it back to pass
                // to selectRegion.
                textView.tag = region
                // Compared with equals against the stored region, and from the second render on a
                // match is shown as chosen.
                if (!mFirstTime && region == selectedRegion) {
                    textView.isSelected = true
                    textView.setTextAppearance(StyleIds.Frn_Text_OnBoardingButtonBold)
                    selectedRegionView = textView
                }
            }
        }
        // As a companion field it is shared by every instance of this fragment in the process.
        mFirstTime = false
        val defaultTitle = getString(ResString.frn_on_boarding_choose_region_title)
        val defaultDescription = getString(ResString.frn_on_boarding_choose_region_description)
        val regionalizationPrompt = AppConfigManager.getInstance().regionalizationPrompt
        // Non-empty prompt text from the config wins, and otherwise the string resources are used.
        titleText.text =
            if (regionalizationPrompt.primaryMessage.isNotEmpty()) regionalizationPrompt.primaryMessage else defaultTitle
        descriptionText.text =
            if (regionalizationPrompt.secondaryMessage.isNotEmpty()) regionalizationPrompt.secondaryMessage else defaultDescription
    }
}
