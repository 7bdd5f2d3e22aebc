// Stand-in for the maker's QQ/WeChat/Weibo sign-in and share library: written from this app's calls.
package com.calvonex.zwf.sharelogin

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.calvonex.zwf.sharelogin.content.ShareContent

object ShareLoginClient {
    fun isQQInstalled(context: Context) = installed(context, "com.tencent.mobileqq")

    fun isWXInstalled(context: Context) = installed(context, "com.tencent.mm")

    fun isWBInstalled(context: Context) = installed(context, "com.sina.weibo")

    /** The app checks first that the platform's app is installed. */
    fun login(activity: Activity, platform: String, listener: ILoginListener) {
        val uId = platform.lowercase() + "-user"
        listener.onSuccess("$uId-token", uId, 7200L)
    }

    fun share(activity: Activity, platform: String, content: ShareContent, listener: IShareListener) {
        listener.onSuccess()
    }

    private fun installed(context: Context, pkg: String) = try {
        context.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
