/*
 * Text view whose constructors all lead to the three-argument one, with the platform textViewStyle
 * as the default style. That constructor hands the view, context and attributes to
 * Typefaces.initTypeface, but skips this step in the layout editor's edit mode.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sydania.news.widget.typeface.Typefaces;

/**
 * TextView that applies the custom typeface from its attributes.
 */
public final class CustomTextView extends TextView {

  public CustomTextView(Context context) {
    this(context, null);
  }

  public CustomTextView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    if (isInEditMode()) {
      return;
    }

    Typefaces.initTypeface(this, context, attrs);
  }
}
