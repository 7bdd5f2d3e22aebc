// Stand-in for the maker's sign-in and share library (share listener): written from this app's calls.
package com.calvonex.zwf.sharelogin

interface IShareListener {
    fun onSuccess()

    fun onCancel()

    fun onError(msg: String?)
}
