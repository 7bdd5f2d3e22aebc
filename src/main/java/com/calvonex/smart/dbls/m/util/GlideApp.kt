/*
 * Gives Glide loading a chained form: with() wraps the Context's RequestManager, load() wraps its
 * Drawable request, and each option call stores what the RequestOptions call returns and hands
 * back the same GlideRequest. Options set after into() are not used, because into() applies the
 * options held at that moment and starts the load into the ImageView.
 */
package com.calvonex.smart.dbls.m.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions

/**
 * Glide with the request options as chained calls: with(...).load(...).placeholder(...).into(...).
 */
object GlideApp {
    fun with(context: Context): GlideRequests = GlideRequests(Glide.with(context))
}

class GlideRequests(private val manager: RequestManager) {
    fun load(model: Any?): GlideRequest = GlideRequest(manager.load(model))
}

class GlideRequest(private val builder: RequestBuilder<Drawable>) {
    private var options = RequestOptions()

    fun placeholder(resourceId: Int): GlideRequest {
        options = options.placeholder(resourceId)
        return this
    }

    fun error(resourceId: Int): GlideRequest {
        options = options.error(resourceId)
        return this
    }

    fun centerCrop(): GlideRequest {
        options = options.centerCrop()
        return this
    }

    fun into(imageView: ImageView) {
        builder.apply(options).into(imageView)
    }
}
