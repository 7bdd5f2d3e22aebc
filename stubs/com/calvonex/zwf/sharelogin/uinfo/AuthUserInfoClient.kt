// Stand-in for the maker's sign-in and share library (user profile lookup): written from this app's
// calls; answers for the identities ShareLoginClient.login hands out.
package com.calvonex.zwf.sharelogin.uinfo

import com.calvonex.zwf.sharelogin.ShareLoginClient

object AuthUserInfoClient {
    interface UserInfoCallback {
        fun onSuccess(userInfo: AuthUserInfoBean)

        fun onError(msg: String)
    }

    fun getUserInfo(platform: String, accessToken: String, uId: String, callback: UserInfoCallback) {
        if (uId != ShareLoginClient.userIdFor(platform) || accessToken != ShareLoginClient.tokenFor(uId))
            return callback.onError("invalid token")
        callback.onSuccess(AuthUserInfoBean().apply {
            userId = uId
            nickname = "$platform user"
            headImgUrl = ""
        })
    }
}
