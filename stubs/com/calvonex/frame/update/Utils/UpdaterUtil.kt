// Stand-in for the maker's app update library (helpers): written from this app's calls.
package com.calvonex.frame.update.Utils

import android.content.Context
import android.provider.Settings

object UpdaterUtil {
    fun getVersionCode(context: Context): Int =
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun getDeviceId(context: Context): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
