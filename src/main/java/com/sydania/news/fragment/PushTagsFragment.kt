/*
 * Shows the configured push segmentation tags as toggleable chips in a flexbox, collects the
 * chosen titles, and writes a JSON list of every tag's state to preferences before notifying the
 * host activity. onCreateView binds the views and calls renderTags, which builds one chip per tag
 * with a non-empty title and, after the first render, re-selects chips whose stored entry has
 * status true. Chip clicks add titles to selectedTags or remove them. Both buttons can end in
 * saveTags, which rebuilds the full list from AppConfigManager, marks the chosen tags, persists
 * the list and reports back. The host must implement OnPushTagsListener, because onAttach casts
 * the context to it.
 */
package com.sydania.news.fragment

import android.content.Context
import android.os.Bundle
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
import com.sydania.news.model.config.PushBehavior.PushSegmentationTag
import com.sydania.news.ui.PrefUtils
import com.sydania.news.widget.CustomTextView
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale

class PushTagsFragment : Fragment() {
    private lateinit var pushTagsLayout: FlexboxLayout
    private lateinit var registerButton: TextView
    private lateinit var mayBeLaterButton: TextView
    private lateinit var titleText: TextView
    private lateinit var descriptionText: TextView

    /**
     * Set in onAttach from the host context, and every call through it is null-safe.
     */
    private var eventListener: OnPushTagsListener? = null
    /**
     * Holds the uppercased titles of the chosen chips, from their view tags.
     */
    private val selectedTags = HashSet<String>()

    companion object {
        // Saved selections are restored on every render except the first one.
        var mFirstTime = true
    }

    /**
     * The host's callback: saved is true after saveTags has written the list, and false when
     * register is pressed with no chips chosen but FTUE customizations exist.
     */
    interface OnPushTagsListener {
        fun onPushTagsSelected(saved: Boolean)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement OnPushTagsListener.
        eventListener = context as OnPushTagsListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutIds.fragment_on_boarding_push_tags, container, false)
        pushTagsLayout = view.findViewById(ViewIds.layout_push_tags)
        registerButton = view.findViewById(ViewIds.button_register_push)
        mayBeLaterButton = view.findViewById(ViewIds.frn_text_push_maybe_later)
        titleText = view.findViewById(ViewIds.text_title)
        descriptionText = view.findViewById(ViewIds.text_description)
        mayBeLaterButton.contentDescription = getString(ResString.frn_maybe_later)
        registerButton.contentDescription = getString(ResString.frn_keep_me_up_to_date)
        // Runs after the views are bound, because it adds chips to pushTagsLayout and sets
        // titleText and descriptionText.
        renderTags()
        registerButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With chosen tags the choice is saved; with none the user may go on unsaved only
                // when FTUE customizations are configured, otherwise a toast asks for a tag.
                if (selectedTags.isNotEmpty()) saveTags() else {
                    if (AppConfigManager.getInstance().appConfig.getFTUECustomizations().isNotEmpty())
                        eventListener?.onPushTagsSelected(false)
                    else
                        Toast.makeText(context, ResString.on_boarding_message_no_tag, Toast.LENGTH_SHORT).show()
                }
            }

        })
        mayBeLaterButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing first makes saveTags store every enabled tag as unchosen, while a
                // disabled tag that is selected in the config still gets true.
                selectedTags.clear()
                saveTags()
            }
        })
        return view
    }

    private fun renderTags() {
        val tagClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This listener is attached only to CustomTextView chips, and each chip's tag
                // holds the uppercased title set in the loop below.
                val textView = v as CustomTextView
                // Toggle: the selected flag, the bold or normal style and membership in
                // selectedTags always change together.
                if (!textView.isSelected) {
                    textView.isSelected = true
                    textView.setTextAppearance(StyleIds.Frn_Text_OnBoardingButtonBold)
                    selectedTags.add(textView.tag as String)
                } else {
                    textView.isSelected = false
                    textView.setTextAppearance(StyleIds.Frn_Text_OnBoardingButton)
                    selectedTags.remove(textView.tag as String)
                }
            }
        }
        val paddingVertical = resources.getDimensionPixelSize(DimenIds.frn_on_boarding_tag_padding_vertical)
        val paddingHorizontal = resources.getDimensionPixelSize(DimenIds.frn_on_boarding_tag_padding_horizontal)
        val margin = resources.getDimensionPixelSize(DimenIds.frn_on_boarding_tag_margin)
        // Holds the JSON from an earlier saveTags, and Gson returns null for the empty default, so
        // the list below is nullable.
        val json = PrefUtils.getPref("push_segmentation_tag_list", "")
        val listType = object : TypeToken<List<PushSegmentationTag>>() {}.type
        val segmentationTagList: List<PushSegmentationTag>? = Gson().fromJson<List<PushSegmentationTag>>(json, listType)
        // When the config has no tag list, no chips are built.
        for (pushTag in AppConfigManager.getInstance().pushSegmentationTags ?: listOf()) {
            if (pushTag.title.isNotEmpty()) {
                val textView = CustomTextView(context)
                textView.contentDescription = getString(ResString.frn_notifications_tag)
                // Uppercased with the default locale, so a tag titled "Sports" is shown as
                // "SPORTS" and tagged with it.
                val title: String = pushTag.title.uppercase(Locale.getDefault())
                textView.text = title
                textView.background = ContextCompat.getDrawable(context!!, DrawableIds.frn_background_on_boarding_tag)
                textView.setTextAppearance(StyleIds.Frn_Text_OnBoardingButton)
                textView.setPadding(paddingVertical, paddingHorizontal, paddingVertical, paddingHorizontal)
                val flexBoxLayoutParams = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                flexBoxLayoutParams.setMargins(margin, margin, margin, margin)
                textView.layoutParams = flexBoxLayoutParams
                pushTagsLayout.addView(textView)
                textView.setOnClickListener(tagClickListener)
                textView.tag = title
                val segmentationTag: PushSegmentationTag? =
                    segmentationTagList?.firstOrNull { it.title.equals(title, true) }
                if (!mFirstTime && segmentationTag != null && segmentationTag.status) {
                    textView.isSelected = true
                    textView.setTextAppearance(StyleIds.Frn_Text_OnBoardingButtonBold)
                    // The title, as a click adds it: saveTags matches titles ignoring case.
                    selectedTags.add(title)
                }
            }

        }
        // As a companion field it is shared by every instance of this fragment in the process, not
        // reset per instance.
        mFirstTime = false
        val defaultTitle = getString(ResString.frn_stay_up_to_date)
        val defaultDescription = getString(ResString.frn_on_boarding_choose_push_tag_description)
        val pushNotificationPrompt = AppConfigManager.getInstance().pushNotificationPrompt
        // Non-empty prompt text from the config wins, and otherwise the string resources are used.
        titleText.text = if (pushNotificationPrompt.primaryMessage.isNotEmpty()) pushNotificationPrompt.primaryMessage else defaultTitle
        descriptionText.text = if (pushNotificationPrompt.secondaryMessage.isNotEmpty()) pushNotificationPrompt.secondaryMessage else  defaultDescription
    }

    private fun saveTags() {
        val tags: List<PushSegmentationTag> = ArrayList()
        val pushSegmentationTag: ArrayList<PushSegmentationTag> = ArrayList(0)
        // Produces one output entry per configured tag, in config order, whether or not it was
        // chosen.
        for (pushTag in AppConfigManager.getInstance().pushSegmentationTags) {
            var isTaggableTag = false
            for (tag in selectedTags) {
                // Only enabled tags can match a chosen title, and the config's own object is then
                // set to status true and stored.
                if (pushTag.enabled && pushTag.title.equals(tag, true)) {
                    isTaggableTag = true
                    pushTag.status = true
                    pushSegmentationTag.add(pushTag)
                    break
                }
            }
            if (!isTaggableTag)
                // A tag with no match is stored as a new entry, built with true only if it is
                // disabled but selected in the config; e.g. disabled and selected "WEATHER" gives
                // true, while an enabled, unchosen "SPORTS" gives false.
                if (!pushTag.enabled && pushTag.selected)
                    pushSegmentationTag.add(PushSegmentationTag(pushTag.tag, pushTag.title, true))
                else
                    pushSegmentationTag.add(PushSegmentationTag(pushTag.tag, pushTag.title, false))

        }
        val type = object : TypeToken<List<PushSegmentationTag>>() {}.type
        // Uses the same List<PushSegmentationTag> type that renderTags reads back from the same
        // preference key.
        val tagList: String = Gson().toJson(pushSegmentationTag, type)
        PrefUtils.setPref("push_segmentation_tag_list", tagList)
        // Called after the tags are persisted and before the host is told that they were saved.
        AppConfigManager.getInstance().makeSelectedRegionDefault(true)
        eventListener?.onPushTagsSelected(true)
    }
}
