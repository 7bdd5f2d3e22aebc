// Stand-in for the maker's QQ/WeChat/Weibo sign-in and share library: written from this app's calls;
// the installed checks are real, sign-in and share are services not had here, so they answer plainly:
// sign-in gives an identity derived from the platform, share succeeds.
package com.calvonex.zwf.sharelogin

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.calvonex.zwf.sharelogin.content.ShareContent

object ShareLoginClient {
    fun isQQInstalled(context: Context) = installed(context, "com.tencent.mobileqq")

    fun isWXInstalled(context: Context) = installed(context, "com.tencent.mm")

    fun isWBInstalled(context: Context) = installed(context, "com.sina.weibo")

    /** platform: "QQ", "WX", "WB". */
    fun login(activity: Activity, platform: String, listener: ILoginListener) {
        if (!installedFor(activity, platform)) return listener.onError("$platform is not installed")
        val uId = userIdFor(platform)
        listener.onSuccess(tokenFor(uId), uId, 7200L)
    }

    /** platform: "QQ_FRIEND", "QQ_ZONE", "WEIXIN_FRIEND", "WEIXIN_FRIEND_ZONE", "WEIBO_TIME_LINE". */
    fun share(activity: Activity, platform: String, content: ShareContent, listener: IShareListener) {
        if (installedFor(activity, platform)) listener.onSuccess() else listener.onError("$platform is not installed")
    }

    internal fun userIdFor(platform: String) = platform.lowercase() + "-user"

    internal fun tokenFor(uId: String) = "$uId-token"

    private fun installedFor(context: Context, platform: String) = when {
        platform.startsWith("QQ") -> isQQInstalled(context)
        platform.startsWith("WX") || platform.startsWith("WEIXIN") -> isWXInstalled(context)
        platform.startsWith("WB") || platform.startsWith("WEIBO") -> isWBInstalled(context)
        else -> false
    }

    private fun installed(context: Context, pkg: String) = try {
        context.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
