package app.core.resources;

import com.sydania.news.R;

/** XML resources (preference screens) the code reads, by their names in the R that aapt makes. */
public final class ResXml {
    /**
     * Ids of preference screen XML files, not parsed screens; a renamed file fails the build here
     * rather than at each use.
     */
    public static final int frn_settings = R.xml.frn_settings;
    public static final int frn_settings_caption = R.xml.frn_settings_caption;
    public static final int frn_settings_quiet_time = R.xml.frn_settings_quiet_time;

    private ResXml() {
    }
}
