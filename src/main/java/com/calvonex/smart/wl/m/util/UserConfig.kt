/*
 * Keeps the signed-in user's profile, token and login flag in Kotpref preferences.
 */
package com.calvonex.smart.wl.m.util

import com.chibatching.kotpref.KotprefModel

object UserConfig : KotprefModel() {

    var uid by intPref(0)

    var nickname by stringPref("")

    var phone by stringPref("")

    var avatar by stringPref("")

    var api_token by stringPref("")

    /**
     * Renaming the getter stops it clashing on the JVM with the isLogin() function below.
     */
    @get:JvmName("getIsLogin")
    var isLogin by booleanPref(default = false)

    fun isLogin() = isLogin

    var sex by intPref(-1)
}
