package app.resources;

import com.sydania.news.R;

/** Menu resources the code reads, by their names in the R that aapt makes. */
public final class MenuIds {
    /**
     * Ids for MenuInflater.inflate; a renamed menu file fails the build here.
     */
    public static final int frn_activity_closing_settings = R.menu.frn_activity_closing_settings;
    public static final int frn_activity_search_location = R.menu.frn_activity_search_location;
    public static final int section_actions = R.menu.section_actions;

    private MenuIds() {
    }
}
