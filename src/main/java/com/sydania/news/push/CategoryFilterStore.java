/*
 * Flips the saved status of one push segmentation tag. It reads the JSON tag list from
 * preferences, edits the matching entry and writes the whole list back.
 */
package com.sydania.news.push;

import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.ui.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CategoryFilterStore {

    /**
     * The tag must match the stored name exactly, since String.equals is case-sensitive.
     */
    public static void updateCategoryFilterStatusInSharedPreference(String tag, boolean status) {
        Type listType;
        String tagListString;

        // A list never saved is an empty one.
        tagListString = PrefUtils.getPref("push_segmentation_tag_list", "[]");
        listType = new TypeToken<List<PushBehavior.PushSegmentationTag>>() {}.getType();
        List<PushBehavior.PushSegmentationTag> tagListInSharedPreference =
                new Gson().fromJson(tagListString, listType);

        // Only the first matching entry changes; an unknown tag leaves the list as it was read,
        // and that list is still written back.
        for (PushBehavior.PushSegmentationTag sharedPreferenceTag : tagListInSharedPreference) {
            if (sharedPreferenceTag.tag.equals(tag)) {
                sharedPreferenceTag.status = status;
                break;
            }
        }

        Type listTypeState = new TypeToken<List<PushBehavior.PushSegmentationTag>>() {}.getType();
        tagListString = new Gson().toJson(tagListInSharedPreference, listTypeState);
        PrefUtils.setPref("push_segmentation_tag_list", tagListString);
    }
}
