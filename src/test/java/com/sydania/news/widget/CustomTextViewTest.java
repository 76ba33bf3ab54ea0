/*
 * Verifies that CustomTextView reads its typeface attribute and ends up with the same Typeface
 * object that Typefaces gives for that name.
 */
package com.sydania.news.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Typeface;

import com.sydania.news.R;
import com.sydania.news.widget.typeface.Typefaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A text view's typeface attribute gives it that font of the app's. */
@RunWith(RobolectricTestRunner.class)
public class CustomTextViewTest {

    @Test
    public void typefaceAttributeSetsTheAppFont() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The attribute set is built in code, so no layout file is needed.
        CustomTextView text = new CustomTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.typeface, "Averta-Light").build());

        Typeface font = Typefaces.obtainCustomizedTypeface("Averta-Light");
        assertNotNull(font);
        // assertSame, not equality: this holds only if Typefaces returns one shared instance for
        // each name.
        assertSame(font, text.getTypeface());
    }
}
