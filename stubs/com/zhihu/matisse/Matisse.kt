// Stand-in for com.zhihu.matisse.Matisse (Matisse image picker): written from this app's calls; the
// system picker (ACTION_GET_CONTENT) chooses the image and obtainPathResult turns the answer into
// file paths.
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

        @JvmStatic
        fun from(activity: Activity): Matisse {
            appContext = activity.applicationContext
            return Matisse(activity)
        }

        /** file:// answers give their path; content:// ones are copied into a file in the cache dir. */
        @JvmStatic
        fun obtainPathResult(data: Intent): List<String> {
            val uri = data.data ?: return emptyList()
            return when (uri.scheme) {
                ContentResolver.SCHEME_FILE -> listOfNotNull(uri.path)
                ContentResolver.SCHEME_CONTENT -> {
                    val context = appContext ?: return emptyList()
                    val input = context.contentResolver.openInputStream(uri) ?: return emptyList()
                    val file = File.createTempFile("matisse", ".img", context.cacheDir)
                    input.use { file.outputStream().use { out -> it.copyTo(out) } }
                    listOf(file.absolutePath)
                }
                else -> emptyList()
            }
        }
    }
}
