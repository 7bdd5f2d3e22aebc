package com.calvonex.smart.wl.m.util

import android.content.Context

import java.util.Locale

object CommonUtil {
    /**
     * type 1 Chinese, 2 English, 3 Japanese, 4 Korean. The app's resources take the locale, so
     * screens opened afterwards use it.
     */
    fun configLanguage(context: Context, type: Int) {
        val locale = when (type) {
            2 -> Locale.ENGLISH
            3 -> Locale.JAPANESE
            4 -> Locale.KOREAN
            else -> Locale.SIMPLIFIED_CHINESE
        }
        Locale.setDefault(locale)
        for (resources in listOf(context.resources, context.applicationContext.resources)) {
            val config = resources.configuration
            config.setLocale(locale)
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }
}
