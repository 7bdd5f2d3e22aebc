/*
 * Shows a hall screen: a list of themed exhibitions, with a header whose image banner pages
 * through temporary exhibitions. initData wires the toolbar, the header views and the list, then
 * calls getData, which requests the exhibition list through HttpManager. On success the callback
 * fills the list, the banner and the captions under it. bannerList keeps the current temporary
 * entries so the page listener can read captions by position. Tapping a list row or a banner image
 * opens ExhibitListActivity with that exhibition's id under "EXHIBITION".
 */
package com.calvonex.smart.wl.m.ui.ac

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calvonex.smart.dbls.m.util.GlideApp
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.bean.Exhibition
import com.calvonex.smart.wl.m.bean.ThemeBean
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.wl.m.ui.adapter.ZLZXAdapter
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.activity_zlzx.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ZLZXActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_zlzx

    /**
     * Lazy, so the adapter is built on its first use in initData.
     */
    private val adapter: ZLZXAdapter by lazy { ZLZXAdapter() }
    lateinit var banner: Banner
    var inflater: LayoutInflater? = null
    lateinit var tvName: TextView
    lateinit var tvTime: TextView
    /**
     * Cleared and refilled on each success, so onPageSelected indexes the latest temporary
     * entries.
     */
    var bannerList = mutableListOf<ThemeBean>()
    lateinit var tvNum: TextView
    lateinit var llLin: LinearLayout

    @SuppressLint("SetTextI18n")
    override fun initData() {
        ivLeft.setOnClickListener { finish() }
        tvTitle.text = resources.getString(R.string.main_hall)
        inflater = LayoutInflater.from(this)
        // Header view holding the temporary-exhibition banner and its captions
        val headView = inflater?.inflate(R.layout.top_activity_zlzx, null)!!
        tvNum = headView.findViewById<TextView>(R.id.tvNum)
        banner = headView.findViewById<Banner>(R.id.banner)
        tvName = headView.findViewById<TextView>(R.id.tvName)
        tvTime = headView.findViewById<TextView>(R.id.tvTime)
        llLin = headView.findViewById<LinearLayout>(R.id.llLin)


        val layoutManager = LinearLayoutManager(this)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        // The header is added once here, so later data loads only change its text and images.
        adapter.addHeaderView(headView)

        // Called last because the callback writes to the lateinit header views, which must already
        // be assigned.
        getData()
    }

    private fun getData() {
        val back = object : OnResultCallBack<Exhibition> {
            override fun onSuccess(t: Exhibition) {
                llLin.visibility = View.VISIBLE
                adapter.setNewData(t.theme)
                // The listener captures this response's t, so a row position indexes this
                // response's theme list.
                adapter.setOnItemClickListener { _, _, position ->
                    startActivity<ExhibitListActivity>(
                        "EXHIBITION" to t.theme[position].exhibition_id
                    )
                }
                bannerList.clear()
                bannerList.addAll(t.temporary)
                // With no temporary exhibitions, the caption row is hidden and the banner is never
                // started.
                if (t.temporary.isNotEmpty()) {
                    tvName.text = t.temporary[0].exhibition_name
                    tvTime.text = getString(R.string.hall_time) + ":" + t.temporary[0].exhibition_date
                    // The counter starts at the first page; three temporary exhibitions show
                    // "1/3".
                    tvNum.text = "1/" + t.temporary.size
                    banner.setBannerStyle(BannerConfig.NOT_INDICATOR)
                        .setImages(t.temporary)
                        .setImageLoader(BannerImageLoader()).start()
                    banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {
                        }

                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                        }

                        override fun onPageSelected(position: Int) {
                            // position is zero-based, so with three entries position 2 shows "3/3"
                            // and reads bannerList[2] for the captions.
                            tvNum.text = "${position + 1}/${bannerList.size}"
                            tvTime.text = getString(R.string.hall_time) + ":" + bannerList[position].exhibition_date
                            tvName.text = bannerList[position].exhibition_name
                        }

                    })
                } else {
                    llLin.visibility = View.GONE
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                // Messages with this prefix are replaced by the localized no-network text; any
                // other message is shown as it arrived.
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else {
                    toast(errorMsg)
                }
            }

        }
        // The subscriber is given both the result callback and this activity's lifecycle.
        HttpManager.exhibitionList(
            HttpSubscriber(
                back,
                lifecycle
            )
        )
    }


    /**
     * Inner class so it can reach the activity for Glide and for startActivity.
     */
    inner class BannerImageLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            // path is one of the ThemeBean entries passed to setImages, so the cast holds for this
            // banner; the default banner image shows while loading and on failure.
            GlideApp.with(this@ZLZXActivity).load((path as ThemeBean).exhibition_img)
                .placeholder(R.mipmap.ic_default_banner)
                .error(R.mipmap.ic_default_banner)
                .centerCrop()
                .into(imageView)

            // The listener is set each time an image is displayed, so each page opens its own
            // exhibition's list.
            imageView.setOnClickListener {
                startActivity<ExhibitListActivity>(
                    "EXHIBITION" to path.exhibition_id
                )
            }
        }
    }


}
