/*
 * The camera is opened in onResume and released in onPause. The preview starts only once both the
 * camera and the surface exist, and whichever of the two comes second calls startPreview. Each
 * preview frame goes to decodeFrame, which decodes at most one frame at a time on a background
 * thread. It reports the text back on the main thread to onDecoded.
 */
package com.calvonex.smart.wl.m.qrcode.activity

import android.hardware.Camera
import android.view.SurfaceHolder

import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.ui.ac.DetailActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

import kotlinx.android.synthetic.main.activity_capture.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

/**
 * Scans exhibit QR codes from the camera preview. A code whose text is an exhibit id opens that
 * exhibit. Without a camera the screen only shows.
 */
@Suppress("DEPRECATION")
class CaptureActivity : BaseActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Null while paused or when no camera could be opened.
     */
    private var camera: Camera? = null
    /**
     * Kept by the surface callbacks, so onResume knows whether it must start the preview itself.
     */
    private var hasSurface = false
    /**
     * True while a frame is being decoded; frames that arrive meanwhile are dropped.
     */
    private var decoding = false

    override fun getLayoutId(): Int = R.layout.activity_capture

    override fun initData() {
        ivLeft.setOnClickListener { finish() }
        svPreview.holder.addCallback(this)
    }

    override fun onResume() {
        super.onResume()
        // Camera.open fails with a RuntimeException when it cannot connect; null then makes
        // startPreview return without doing anything.
        camera = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        }
        if (hasSurface) startPreview(svPreview.holder)
    }

    override fun onPause() {
        camera?.run {
            // The preview callback is removed first, so no frame arrives for a released camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        super.onPause()
    }

    private fun startPreview(holder: SurfaceHolder) {
        val camera = camera ?: return
        try {
            camera.setPreviewDisplay(holder)
            camera.setDisplayOrientation(90)
            camera.setPreviewCallback(this)
            camera.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        hasSurface = true
        startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        hasSurface = false
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        // The frame's width and height come from the camera's current preview size.
        val size = camera.parameters.previewSize
        decodeFrame(data, size.width, size.height)
    }

    /**
     * Decodes one preview frame (NV21 or any format whose first width*height bytes are luminance)
     * off the main thread.
     */
    fun decodeFrame(data: ByteArray, width: Int, height: Int) {
        if (decoding) return
        decoding = true
        doAsync {
            val text = try {
                val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
                QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
            } catch (e: Exception) {
                null
            }
            uiThread { onDecoded(text) }
        }
    }

    private fun onDecoded(text: String?) {
        // Only text that is a whole number after trimming counts: " 42 " opens exhibit 42, while
        // "abc" or a failed decode is ignored.
        val exhibitId = text?.trim()?.toIntOrNull()
        if (exhibitId == null || isFinishing) {
            // Clearing the flag lets the next preview frame be decoded.
            decoding = false
            return
        }
        startActivity<DetailActivity>("EXHIBIT_ID" to exhibitId)
        finish()
    }
}
