/*
 * Checks how CaptionUtils turns the caption preferences, stored as strings in the default
 * SharedPreferences, into ExoPlayer's CaptionStyleCompat and a text size given as a fraction. One
 * test sets every preference and checks the derived colours, typeface and size. The other sets
 * none and checks the defaults: opaque white on black, sans-serif.
 */
package com.sydania.news.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.google.android.exoplayer2.ui.CaptionStyleCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The caption style and size the player's subtitles take from the caption settings. */
@RunWith(RobolectricTestRunner.class)
public class CaptionUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void styleFollowsTheSettings() {
        // Every value is a string, as a list preference stores it; here font type 2 and text style
        // 1 are expected to give serif bold.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("caption_text_color", "#FF0000").putString("caption_text_opacity", "50")
                .putString("caption_background_color", "#0000FF").putString("caption_background_opacity", "0")
                .putString("caption_font_type", "2").putString("caption_text_style", "1")
                .putString("caption_text_size", "30").apply();

        CaptionStyleCompat style = CaptionUtils.getExoplayer2CaptionStyle(context);

        // Red #FF0000 at opacity 50 gets alpha 0x7F (127 of 255), giving 0x7FFF0000.
        assertEquals(0x7FFF0000, style.foregroundColor);
        // Opacity 0 gives the blue an alpha of zero, leaving 0x000000FF.
        assertEquals(0x000000FF, style.backgroundColor);
        assertEquals(Color.TRANSPARENT, style.windowColor);
        assertEquals(Typeface.create(Typeface.SERIF, Typeface.BOLD), style.typeface);
        // A size setting of 30 gives exactly twice the 0.0533 fraction that the unset case yields.
        assertEquals(0.1066f, CaptionUtils.getCaptionFractionTextSize(context), 1e-6f);
    }

    @Test
    public void withoutSettingsCaptionsAreOpaqueWhiteOnBlackSansSerif() {
        CaptionStyleCompat style = CaptionUtils.getExoplayer2CaptionStyle(context);

        assertEquals(Color.WHITE, style.foregroundColor);
        assertEquals(Color.BLACK, style.backgroundColor);
        assertEquals(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL), style.typeface);
        assertEquals(0.0533f, CaptionUtils.getCaptionFractionTextSize(context), 1e-6f);
    }
}
