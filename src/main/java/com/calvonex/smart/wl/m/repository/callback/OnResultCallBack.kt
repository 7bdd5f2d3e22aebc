/*
 * Receives either a typed result or an error code with its message.
 */
package com.calvonex.smart.wl.m.repository.callback

interface OnResultCallBack<T> {

    fun onSuccess(t: T)

    fun onError(code: Int, errorMsg: String)
}
