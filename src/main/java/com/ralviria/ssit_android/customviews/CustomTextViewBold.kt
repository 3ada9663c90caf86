/*
 * Once the base constructor has applied the XML attributes, the resulting typeface is set again in
 * bold style.
 */
package com.ralviria.ssit_android.customviews

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

class CustomTextViewBold @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CustomTextView(context, attrs) {
    init {
        setTypeface(typeface, Typeface.BOLD)
    }
}
