/*
 * Converts caption settings, stored as strings in the default shared preferences, into ExoPlayer
 * caption values: a fractional text size, and a CaptionStyleCompat with colors, opacities, font
 * family and style. It also stores and reads the caption on/off flag. Integer settings are parsed
 * from their stored strings, so a non-numeric value throws NumberFormatException.
 */
package com.sydania.news.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.google.android.exoplayer2.ui.CaptionStyleCompat;

import app.resources.ResString;

public class CaptionUtils {

    //Returns the caption text size setting scaled to a fractional text size (used for setSubtitleTextSize)
    public static float getCaptionFractionTextSize(Context context) {
        final int textSize = getSettingInt(context, PreferenceManager.getDefaultSharedPreferences(context),
                ResString.setting_key_caption_text_size, 15);
        final float defaultFractionalTextSize = 0.0533f;
        final float defaultTextSize = 15f;
        // Scales linearly so the default size 15 maps to 0.0533: 30 gives 0.1066, and 10 gives
        // about 0.0355.
        return textSize * defaultFractionalTextSize / defaultTextSize;
    }

    //Returns the Exoplayer2 caption style built from the caption settings
    public static CaptionStyleCompat getExoplayer2CaptionStyle(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Color.parseColor throws IllegalArgumentException for a stored value that is neither a
        // #RRGGBB or #AARRGGBB string nor a color name it knows.
        String textColorString = prefs.getString(context.getString(ResString.setting_key_caption_text_color), "#FFFFFF");     //NON-NLS
        final int textColorOpacity = getSettingInt(context, prefs, ResString.setting_key_caption_text_opacity, 100);
        // Converts opacity percent to 0-255 with integer division: 100 gives 255 and 50 gives 127;
        // this alpha replaces any alpha in the stored color.
        final int TextColor = applyAlpha(Color.parseColor(textColorString), textColorOpacity * 255 / 100);

        String backColorString = prefs.getString(context.getString(ResString.setting_key_caption_background_color), "#000000"); //NON-NLS
        final int backColorOpacity = getSettingInt(context, prefs, ResString.setting_key_caption_background_opacity, 100);
        final int BackColor =  applyAlpha(Color.parseColor(backColorString),  backColorOpacity * 255 / 100);

        String edgeColorString = prefs.getString(context.getString(ResString.setting_key_caption_edge_color), "#FFFFFF");      //NON-NLS
        // The edge color keeps its own alpha; no opacity setting is applied to it.
        final int EdgeColor =  Color.parseColor(edgeColorString);

        // 0 is CaptionStyleCompat.EDGE_TYPE_NONE, and the window behind the caption text is
        // transparent.
        final int edgeType = 0;
        final int WindowColor =  Color.TRANSPARENT;

        final int whichFont =    getSettingInt(context, prefs, ResString.setting_key_caption_font_type, 1);

        final int whichStyle = getSettingInt(context, prefs, ResString.setting_key_caption_text_style,0);
        // Font setting 0 picks monospace, 2 picks serif and any other value sans-serif; the style
        // value goes straight to Typeface.create, where 0 means normal.
        final Typeface captionTypeface = Typeface.create(
                (whichFont == 0 ? Typeface.MONOSPACE : (whichFont == 2 ? Typeface.SERIF : Typeface.SANS_SERIF)),
                whichStyle);

        return new CaptionStyleCompat(
                TextColor,
                BackColor,
                WindowColor,
                edgeType,
                EdgeColor,
                captionTypeface);
    }

    //  Setter & getter for captioning with simple data storage
    public static void setCaptionEnabled(Context context, boolean enabled) {
        //Accessing SharedPreferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        //Putting data into SharedPreferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(context.getString(ResString.setting_key_enable_caption), enabled);

        //Saving or Applying values
        editor.apply();
    }


    public static boolean isCaptionEnabled(Context context) {
        //Accessing SharedPreferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPreferences.getBoolean(context.getString(ResString.setting_key_enable_caption), false);
    }

    private static int applyAlpha(int color, int alpha) {
        // Replaces the top byte with the low 8 bits of alpha and keeps RGB: color 0xFFFFFFFF with
        // alpha 127 gives 0x7FFFFFFF, and an alpha of 256 would wrap to 0.
        return ((alpha & 0xff) << 24) | (color & 0x00ffffff);
    }

    private static int getSettingInt(Context context, SharedPreferences settings, int settingId, int defaultValue){
        // The default is passed as a string so that a missing key parses back to it.
        String defaultValueAsString = Integer.toString(defaultValue);
        return Integer.parseInt
                (settings.getString(context.getString(settingId),defaultValueAsString));
    }

}
