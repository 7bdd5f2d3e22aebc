// Stand-in for com.qozix.tileview.TileView (TileView library): written from this app's calls.
package com.qozix.tileview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.qozix.tileview.graphics.BitmapProvider
import com.qozix.tileview.widgets.ZoomPanLayout

open class TileView(context: Context) : ZoomPanLayout(context) {
    private val markerLayout = MarkerLayout()

    init {
        // The library's layers in its order: tiles, paths, markers (tiles and paths stay empty here).
        // With the app's floor image at 0, its route image added at 3 lies under the markers.
        addView(View(context))
        addView(View(context))
        addView(markerLayout)
    }

    fun addDetailLevel(detailScale: Float, data: Any) {}

    fun setBitmapProvider(provider: BitmapProvider) {}

    fun addMarker(view: View, x: Double, y: Double, anchorX: Float, anchorY: Float): View {
        markerLayout.addView(view, MarkerParams(x, y, anchorX, anchorY))
        return view
    }

    fun removeMarker(view: View) {
        markerLayout.removeView(view)
    }

    /** x, y in map coordinates. */
    fun scrollToAndCenter(x: Double, y: Double) {
        scrollToAndCenter((x * scale).toInt(), (y * scale).toInt())
    }

    private class MarkerParams(val x: Double, val y: Double, val anchorX: Float, val anchorY: Float) :
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    private inner class MarkerLayout : ViewGroup(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            for (i in 0 until childCount) getChildAt(i).measure(0, 0)
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val p = child.layoutParams as MarkerParams
                val left = (p.x * scale + p.anchorX * child.measuredWidth).toInt()
                val top = (p.y * scale + p.anchorY * child.measuredHeight).toInt()
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            }
        }
    }
}
