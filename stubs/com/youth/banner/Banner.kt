// Stand-in for com.youth.banner.Banner (youth Banner library): written from this app's calls.
package com.youth.banner

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

open class Banner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val viewPager = ViewPager(context)
    private var images: List<*> = emptyList<Any>()
    private var imageLoader: ImageLoader? = null
    private var bannerListener: OnBannerListener? = null
    private var pageListener: ViewPager.OnPageChangeListener? = null
    private var delayTime = 2000
    /**
     * A finger on the pager does not pause this task; the library stops auto-play while the banner
     * is touched.
     */
    private val task = object : Runnable {
        override fun run() {
            val count = viewPager.adapter?.count ?: 0
            if (count > 1) {
                // From the last page this scrolls back across every page to the first; the
                // library's pages wrap around, so the first comes next as if it followed the last.
                viewPager.currentItem = (viewPager.currentItem + 1) % count
                postDelayed(this, delayTime.toLong())
            }
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Only NOT_INDICATOR (0) is used: no indicator is drawn in any style. */
    fun setBannerStyle(bannerStyle: Int): Banner = this

    fun setDelayTime(delayTime: Int): Banner = apply { this.delayTime = delayTime }

    fun setImages(images: List<*>): Banner = apply { this.images = images }

    fun setImageLoader(imageLoader: ImageLoader): Banner = apply { this.imageLoader = imageLoader }

    /** The app only turns auto-play on, and it is always on. */
    fun isAutoPlay(isAutoPlay: Boolean): Banner = this

    fun setOnBannerListener(listener: OnBannerListener): Banner = apply { bannerListener = listener }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        pageListener?.let { viewPager.removeOnPageChangeListener(it) }
        pageListener = listener
        viewPager.addOnPageChangeListener(listener)
    }

    fun start(): Banner {
        val pages = images.mapIndexed { position, path ->
            ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                imageLoader?.displayImage(context, path!!, this)
                bannerListener?.let { listener -> setOnClickListener { listener.OnBannerClick(position) } }
            }
        }
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                pages[position].also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        startAutoPlay()
        return this
    }

    fun startAutoPlay() {
        removeCallbacks(task)
        postDelayed(task, delayTime.toLong())
    }

    fun stopAutoPlay() {
        removeCallbacks(task)
    }
}
