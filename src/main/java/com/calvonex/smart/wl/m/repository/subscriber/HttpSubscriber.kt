/*
 * Ties one request to a Lifecycle. onSubscribe keeps the Disposable and starts watching the
 * lifecycle, and onError and onComplete stop watching. ON_DESTROY disposes the request, so a
 * closed screen gets no more results.
 */
package com.calvonex.smart.wl.m.repository.subscriber

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.exception.ServerException
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Hands results to the callback. Network failures come as a message that starts with "网络",
 * server failures with the server's own msg. The request is disposed when the lifecycle is
 * destroyed.
 */
class HttpSubscriber<T : Any>(private val callback: OnResultCallBack<T>, private val lifecycle: Lifecycle)
    : Observer<T>, LifecycleObserver {
    private var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        disposable = d
        // Subscribing after destroy disposes at once and never adds the observer.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            d.dispose()
        } else {
            lifecycle.addObserver(this)
        }
    }

    override fun onNext(t: T) {
        callback.onSuccess(t)
    }

    override fun onError(e: Throwable) {
        lifecycle.removeObserver(this)
        // The callback gets a code and a message for each failure. A server error gives its own
        // code and msg, and an HTTP error gives its status. Timeouts, other I/O failures and
        // anything else give -1. SocketTimeoutException is an IOException, so it has to be checked
        // first.
        when (e) {
            is ServerException -> callback.onError(e.code, e.msg)
            is HttpException -> callback.onError(e.code(), "网络错误(${e.code()})")
            is SocketTimeoutException -> callback.onError(-1, "网络连接超时")
            is IOException -> callback.onError(-1, "网络连接失败")
            else -> callback.onError(-1, e.message ?: e.toString())
        }
    }

    override fun onComplete() {
        lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        disposable?.dispose()
        lifecycle.removeObserver(this)
    }
}
