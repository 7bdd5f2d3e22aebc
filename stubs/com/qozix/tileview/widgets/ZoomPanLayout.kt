// Stand-in for com.qozix.tileview.widgets.ZoomPanLayout (TileView library): written from this app's calls.
package com.qozix.tileview.widgets

import android.content.Context
import android.graphics.Point
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout

open class ZoomPanLayout(context: Context) : FrameLayout(context) {
    /** The app sets NONE: the scale may go down to the lower limit, whatever the view's size. */
    enum class MinimumScaleMode { NONE }

    private var baseWidth = 0
    private var baseHeight = 0
    private var minScale = 0f
    private var maxScale = 1f
    private var pendingCenter: Point? = null
    private var lastX = 0f
    private var lastY = 0f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The scroll offset is kept as is, so a pinch zooms about the top-left corner rather
            // than, as in the library, about the fingers.
            scale *= detector.scaleFactor
            return true
        }
    })

    var scale = 1f
        set(value) {
            field = minOf(maxOf(value, minScale), maxScale)
            scrollTo(scrollX, scrollY)
            requestLayout()
        }

    private val scaledWidth get() = (baseWidth * scale).toInt()
    private val scaledHeight get() = (baseHeight * scale).toInt()

    fun setSize(width: Int, height: Int) {
        baseWidth = width
        baseHeight = height
        requestLayout()
    }

    fun setScaleLimits(min: Float, max: Float) {
        minScale = min
        maxScale = max
        scale = scale
    }

    fun setMinimumScaleMode(mode: MinimumScaleMode) {}

    /** x, y in scaled pixels; before the first layout the centring waits for it. */
    fun scrollToAndCenter(x: Int, y: Int) {
        pendingCenter = if (width == 0) Point(x, y) else null
        scrollTo(x - width / 2, y - height / 2)
    }

    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(x.coerceIn(0, maxOf(0, scaledWidth - width)), y.coerceIn(0, maxOf(0, scaledHeight - height)))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY)
        val h = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) getChildAt(i).measure(w, h)
        setMeasuredDimension(resolveSize(scaledWidth, widthMeasureSpec), resolveSize(scaledHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (i in 0 until childCount) getChildAt(i).layout(0, 0, scaledWidth, scaledHeight)
        val center = pendingCenter
        if (center != null) scrollToAndCenter(center.x, center.y) else scrollTo(scrollX, scrollY)
    }

    /**
     * Only pinch and one-finger drag are handled here; the library also flings and zooms on double
     * tap.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress) {
            scrollBy((lastX - event.x).toInt(), (lastY - event.y).toInt())
        }
        lastX = event.x
        lastY = event.y
        return true
    }
}
