// Stand-in for top.zibin.luban.Luban (Luban image compressor): written from this app's calls.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File

class Luban private constructor() {

    private lateinit var file: File
    private var ignoreSizeKb = 0
    /**
     * An unset dir fails here through onError; Luban falls back to the app's cache directory.
     */
    private lateinit var targetDir: String
    private lateinit var listener: OnCompressListener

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

    /**
     * Never calls listener.onStart(), which Luban calls before it compresses.
     */
    fun launch() {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val result = if (file.length() <= ignoreSizeKb * 1024L) file else compress(file, File(targetDir))
                main.post { listener.onSuccess(result) }
            } catch (e: Exception) {
                main.post { listener.onError(e) }
            }
        }.start()
    }

    private fun compress(source: File, dir: File): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.absolutePath, bounds)
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > 1280) sampleSize *= 2
        val bitmap = BitmapFactory.decodeFile(source.absolutePath, BitmapFactory.Options().apply { inSampleSize = sampleSize })!!
        val out = File.createTempFile("compressed", ".jpg", dir)
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 75, it) }
        bitmap.recycle()
        return out
    }

    companion object {
        fun with(context: Context): Luban = Luban()
    }
}
