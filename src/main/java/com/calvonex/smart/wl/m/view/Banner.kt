package com.calvonex.smart.wl.m.view

import android.content.Context
import android.util.AttributeSet

/**
 * The home banner.
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : com.youth.banner.Banner(context, attrs)
