// Stand-in for com.zhihu.matisse.SelectionCreator (Matisse image picker): written from this app's calls.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import com.zhihu.matisse.engine.impl.PicassoEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

class SelectionCreator internal constructor(private val activity: Activity, private val mimeTypes: Set<MimeType>) {

    fun capture(enable: Boolean): SelectionCreator = this

    fun captureStrategy(captureStrategy: CaptureStrategy): SelectionCreator = this

    fun countable(countable: Boolean): SelectionCreator = this

    fun maxSelectable(maxSelectable: Int): SelectionCreator = this

    fun gridExpectedSize(size: Int): SelectionCreator = this

    fun restrictOrientation(orientation: Int): SelectionCreator = this

    fun thumbnailScale(scale: Float): SelectionCreator = this

    fun imageEngine(imageEngine: PicassoEngine): SelectionCreator = this

    /**
     * Opens the system picker, not Matisse's own grid, so every option set above is ignored here.
     */
    fun forResult(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.map { it.mimeTypeName }.toTypedArray())
        activity.startActivityForResult(intent, requestCode)
    }
}
