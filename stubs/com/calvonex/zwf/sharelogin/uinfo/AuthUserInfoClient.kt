// Stand-in for the maker's sign-in and share library (user profile): written from this app's calls.
package com.calvonex.zwf.sharelogin.uinfo

object AuthUserInfoClient {
    interface UserInfoCallback {
        fun onSuccess(userInfo: AuthUserInfoBean)

        fun onError(msg: String)
    }

    fun getUserInfo(platform: String, accessToken: String, uId: String, callback: UserInfoCallback) {
        callback.onSuccess(AuthUserInfoBean().apply {
            userId = uId
            nickname = "$platform user"
            headImgUrl = ""
        })
    }
}
