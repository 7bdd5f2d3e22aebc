/*
 * The URL list from the intent feeds a PagerAdapter. The adapter builds one ImageView per page
 * when the ViewPager asks for it and removes the view when the page is destroyed. The page
 * listener and the start position both go through showNum, which keeps the counter in step.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.calvonex.smart.dbls.m.util.GlideApp
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity

import kotlinx.android.synthetic.main.activity_img.*

/**
 * Shows the images of URLS one per page, starting at POS. A tap closes the viewer.
 */
class ImgActivity : BaseActivity() {
    companion object {
        const val POS = "ImgActivity:POS"
        const val URLS = "ImgActivity:URLS"
    }

    private var urls: List<String> = emptyList()

    override fun getLayoutId(): Int = R.layout.activity_img

    override fun initData() {
        // A missing extra or one that is not a list gives an empty list, so the pager has no
        // pages.
        @Suppress("UNCHECKED_CAST")
        urls = intent.getSerializableExtra(URLS) as? List<String> ?: emptyList()
        vp.adapter = object : PagerAdapter() {
            override fun getCount(): Int = urls.size

            // Each page's key object is its ImageView itself, since instantiateItem returns it.
            override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(this@ImgActivity)
                GlideApp.with(this@ImgActivity).load(urls[position]).placeholder(R.mipmap.ic_default_banner).into(image)
                image.setOnClickListener { finish() }
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }
        vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showNum(position)
            }
        })
        val pos = intent.getIntExtra(POS, 0)
        vp.currentItem = pos
        // For POS 0 there is no page change, so the counter is set here as well.
        showNum(pos)
    }

    private fun showNum(position: Int) {
        // One-based: position 0 of 5 shows 1/5.
        tvNum.text = "${position + 1}/${urls.size}"
    }
}
