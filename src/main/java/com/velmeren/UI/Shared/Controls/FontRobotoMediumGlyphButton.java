/*
 * Sets the platform's sans-serif-medium family after the parent constructor has applied the style,
 * so it replaces any typeface that style gave.
 */
package com.velmeren.UI.Shared.Controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * A MaterialGlyphButton in Roboto Medium (the platform's sans-serif-medium).
 */
public class FontRobotoMediumGlyphButton extends MaterialGlyphButton {
    public FontRobotoMediumGlyphButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
