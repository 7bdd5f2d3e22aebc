// Stand-in for com.youth.banner.loader.ImageLoader (youth Banner library): written from this app's calls.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader {
    abstract fun displayImage(context: Context, path: Any, imageView: ImageView)
}
