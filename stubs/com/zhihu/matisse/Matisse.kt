// Stand-in for com.zhihu.matisse.Matisse (Matisse image picker): written from this app's calls.
package com.zhihu.matisse

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import java.io.File

class Matisse private constructor(private val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>): SelectionCreator = SelectionCreator(activity, mimeTypes)

    companion object {
        /** Kept to read content:// answers, which obtainPathResult gets without a Context. */
        private var appContext: Context? = null

        fun from(activity: Activity): Matisse {
            appContext = activity.applicationContext
            return Matisse(activity)
        }

        // Gives one path, a cache copy for content answers; the library gives each selected item's
        // own path.
        fun obtainPathResult(data: Intent): List<String> {
            val uri = data.data!!
            if (uri.scheme == ContentResolver.SCHEME_FILE) return listOf(uri.path!!)
            val context = appContext!!
            val file = File.createTempFile("matisse", ".img", context.cacheDir)
            context.contentResolver.openInputStream(uri)!!.use { file.outputStream().use { out -> it.copyTo(out) } }
            return listOf(file.absolutePath)
        }
    }
}
