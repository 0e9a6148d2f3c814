package com.velmeren.Helpers.Extensions

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * The text with its last occurrence of coloredPart in the given colour.
 */
fun createColorSpanText(text: String, coloredPart: String, color: Int): SpannableString {
    val spannable = SpannableString(text)
    val start = text.lastIndexOf(coloredPart)
    if (coloredPart.isNotEmpty() && start >= 0) {
        spannable.setSpan(ForegroundColorSpan(color), start, start + coloredPart.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
}
