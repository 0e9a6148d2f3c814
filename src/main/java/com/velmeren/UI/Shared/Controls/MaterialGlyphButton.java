package com.velmeren.UI.Shared.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button whose look and word come from the style a theme attribute names.
 */
public class MaterialGlyphButton extends Button {
    public MaterialGlyphButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
