// Stand-in for the maker's sign-in and share library (sign-in listener): written from this app's calls.
package com.calvonex.zwf.sharelogin

interface ILoginListener {
    fun onSuccess(accessToken: String, uId: String, expiresIn: Long)

    fun onCancel()

    fun onError(errorMsg: String?)
}
