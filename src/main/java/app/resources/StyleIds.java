package app.resources;

import com.sydania.news.R;

/** Style resources the code reads, by their names in the R that aapt makes. */
public final class StyleIds {
    /**
     * R writes dots in style names as underscores, so these names keep the casing and underscores
     * that R produces.
     */
    public static final int Frn_Text_OnBoardingButton = R.style.Frn_Text_OnBoardingButton;
    public static final int Frn_Text_OnBoardingButtonBold = R.style.Frn_Text_OnBoardingButtonBold;
    public static final int Frn_Text_WeatherLocationDescriptionItalic = R.style.Frn_Text_WeatherLocationDescriptionItalic;
    public static final int Frn_Text_WeatherLocationDescriptionNonItalic = R.style.Frn_Text_WeatherLocationDescriptionNonItalic;
    public static final int Frn_Text_WeatherLocationName = R.style.Frn_Text_WeatherLocationName;
    public static final int Frn_Text_WeatherLocationNameItalic = R.style.Frn_Text_WeatherLocationNameItalic;

    private StyleIds() {
    }
}
