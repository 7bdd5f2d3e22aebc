package com.calvonex.smart.wl.m.util

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

object BitmapUtil {
    /**
     * PNG bytes of the bitmap; null for no bitmap.
     */
    fun bitmap2ByteArray(bitmap: Bitmap?): ByteArray? {
        if (bitmap == null) return null
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }
}
