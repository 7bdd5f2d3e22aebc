// Stand-in for the maker's sign-in and share library (user profile): written from this app's calls.
package com.calvonex.zwf.sharelogin.uinfo

class AuthUserInfoBean {
    var userId: String? = null
    var nickname: String? = null
    var headImgUrl: String? = null
}
