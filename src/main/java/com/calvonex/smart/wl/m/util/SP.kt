/*
 * Singleton of app settings: each property is stored through Kotpref in shared preferences and
 * reads back its given default until it is set.
 */
package com.calvonex.smart.wl.m.util

import com.chibatching.kotpref.KotprefModel

object SP : KotprefModel(){
    var languageStr by stringPref("CHINESE")
    var string2 by nullableStringPref()
    var long by longPref()
    var float by floatPref()
    var language by intPref(1)
    var deviceno by stringPref(default = "")
    var autoFlag by booleanPref(default = true)
    var first by booleanPref(default = true)
}
