// Stand-in for top.zibin.luban.Luban (Luban image compressor): written from this app's calls; on a
// background thread the image is decoded at a reduced sample size and written as a JPEG at quality 60
// into the target dir, and the listener is called on the main thread. Files up to ignoreBy KB are
// passed back as they are, as Luban does.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException

class Luban private constructor(private val context: Context) {

    private var file: File? = null
    private var ignoreSizeKb = 100
    private var targetDir: String? = null
    private var listener: OnCompressListener? = null

    fun load(file: File): Luban {
        this.file = file
        return this
    }

    fun ignoreBy(size: Int): Luban {
        ignoreSizeKb = size
        return this
    }

    fun setTargetDir(targetDir: String): Luban {
        this.targetDir = targetDir
        return this
    }

    fun setCompressListener(listener: OnCompressListener): Luban {
        this.listener = listener
        return this
    }

    fun launch() {
        val source = file ?: return
        val dir = File(targetDir ?: context.cacheDir.absolutePath)
        val main = Handler(Looper.getMainLooper())
        Thread {
            main.post { listener?.onStart() }
            try {
                val result = if (source.length() <= ignoreSizeKb * 1024L) source else compress(source, dir)
                main.post { listener?.onSuccess(result) }
            } catch (e: Exception) {
                main.post { listener?.onError(e) }
            }
        }.start()
    }

    private fun compress(source: File, dir: File): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.absolutePath, bounds)
        // Halve the size until the long side is at most 1664 pixels.
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > 1664) sampleSize *= 2
        val bitmap = BitmapFactory.decodeFile(source.absolutePath, BitmapFactory.Options().apply { inSampleSize = sampleSize })
                ?: throw IOException("Not an image: $source")
        dir.mkdirs()
        val out = File(dir, "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.jpg")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        bitmap.recycle()
        return out
    }

    companion object {
        @JvmStatic
        fun with(context: Context): Luban = Luban(context)
    }
}
