/*
 * Plain AppCompatTextView base; @JvmOverloads generates the (Context) and (Context, AttributeSet)
 * constructors that layout inflation uses.
 */
package com.ralviria.ssit_android.customviews

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

open class CustomTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
