/*
 * Builds the home screen: initData wires the scan, search, card and "view all" taps, sets up
 * pull-to-refresh and starts the first load through getHomeData. getHomeData calls
 * HttpManager.home, and its success callback refills bannerList, rebuilds the dot row, starts the
 * banner and fills up to two theme slots and three exhibit slots. bannerList and the children of
 * mDotsLl must stay index-aligned, because changeTextAndDot walks both by the same index when the
 * banner reports a page change. Banner autoplay follows the fragment's support visibility
 * callbacks.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.github.florent37.runtimepermission.kotlin.PermissionException
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.dbls.m.base.BaseFragment
import com.calvonex.smart.dbls.m.util.GlideApp
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BASE_URL_API
import com.calvonex.smart.wl.m.bean.HomeBean
import com.calvonex.smart.wl.m.qrcode.activity.CaptureActivity
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.wl.m.ui.ac.DetailActivity
import com.calvonex.smart.wl.m.ui.ac.ExhibitListActivity
import com.calvonex.smart.wl.m.ui.ac.HomeWebActivity
import com.calvonex.smart.wl.m.ui.ac.LeaveMessageActivity
import com.calvonex.smart.wl.m.ui.ac.LoginActivity
import com.calvonex.smart.wl.m.ui.ac.SearchActivity
import com.calvonex.smart.wl.m.ui.ac.ZLZXActivity
import com.calvonex.smart.wl.m.util.SP
import com.calvonex.smart.wl.m.util.UserConfig
import com.calvonex.smart.wl.m.view.Banner
import com.jakewharton.rxbinding2.view.RxView
import com.youth.banner.BannerConfig
import com.youth.banner.loader.ImageLoader
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_first.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FirstFragment : BaseFragment() {
    /**
     * Image paths for the banner, one per dot in mDotsLl; it is cleared and refilled on every
     * successful load.
     */
    var bannerList: MutableList<String> = mutableListOf()
    override fun getLayoutId(): Int {
        return R.layout.fragment_first
    }

    companion object {
        /**
         * The Bundle is empty, so the fragment depends on no arguments.
         */
        fun newInstance(): FirstFragment {
            val args = Bundle()
            val fragment = FirstFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initData() {
        // Shared flag between the permission callbacks: each tap resets it to true and any refusal
        // sets it false, so the scanner opens only when nothing was declined in that request.
        var permission = true
        ivLeft.setOnClickListener {
            permission = true
            try {
                // Requests location, camera and storage together; the trailing lambda handles
                // acceptance and onDeclined handles refusal.
                askPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) {
                    if (permission) {
                        _mActivity.startActivity<CaptureActivity>()
                    }
                }.onDeclined { e ->
                    permission = false
                    // The message is chosen by SP.language 1 to 4; any other value shows no toast.
                    when (SP.language) {
                        1 -> _mActivity.toast("为了更好的为您服务，需要使用您的拍照权限")
                        2 -> _mActivity.toast("In order to better serve you, you need to use your photo rights")
                        3 -> _mActivity.toast("より良いサービスのために、写真を撮る権限をご利用ください")
                        4 -> _mActivity.toast("더 나은 서비스를 위해서 사진 권한 을 사용해야 합니다")
                    }
                }
            } catch (e: PermissionException) {
                // Same handling as onDeclined, for a request that throws PermissionException
                // instead of calling back.
                permission = false
                when (SP.language) {
                    1 -> _mActivity.toast("为了更好的为您服务，需要使用您的拍照权限")
                    2 -> _mActivity.toast("In order to better serve you, you need to use your photo rights")
                    3 -> _mActivity.toast("より良いサービスのために、写真を撮る権限をご利用ください")
                    4 -> _mActivity.toast("더 나은 서비스를 위해서 사진 권한 을 사용해야 합니다")
                }
            }
        }
        // throttleFirst keeps the first tap and drops others for two seconds, so a quick double
        // tap opens one SearchActivity.
        RxView.clicks(ivRight).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            _mActivity.startActivity<SearchActivity>()
        }
        refresh.setColorSchemeResources(R.color.colorPrimaryDark,R.color.colorPrimaryDark,R.color.colorPrimaryDark,R.color.colorPrimaryDark)
        // The refresh spinner is cleared in both onSuccess and onError of getHomeData.
        refresh.setOnRefreshListener {
            getHomeData()
        }
        tvZXAll.setOnClickListener {
            _mActivity.startActivity<ZLZXActivity>()
        }
        tvEXAll.setOnClickListener {
            _mActivity.startActivity<ExhibitListActivity>()
        }
        getHomeData()

        RxView.clicks(tvCard1).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            // The URL carries the language twice. For example, with SP.language = 2 it ends in
            // "museum_introduction_detail/2?p=a&language=2".
            HomeWebActivity.open(_mActivity, resources.getString(R.string.main_museum), BASE_URL_API + "museum_introduction_detail/" + SP.language.toString() + "?p=a&language=" + SP.language.toString())
        }
        RxView.clicks(tvCard2).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            HomeWebActivity.open(_mActivity, resources.getString(R.string.main_visit), BASE_URL_API + "tour_guide_content/" + SP.language.toString() + "?p=a&language=" + SP.language.toString())
        }
        RxView.clicks(tvCard3).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            HomeWebActivity.open(_mActivity, resources.getString(R.string.main_traffic), BASE_URL_API + "traffic_info_content/" + SP.language.toString() + "?p=a&language=" + SP.language.toString())
        }
        RxView.clicks(tvCard4).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            // Leaving a message needs a logged-in user. Otherwise the tap goes to LoginActivity,
            // and the user must tap the card again after logging in.
            if (UserConfig.isLogin()) {
                _mActivity.startActivity<LeaveMessageActivity>()
            } else {
                _mActivity.startActivity<LoginActivity>()
            }
        }
    }

    /**
     * Only dot 0 starts selected, matching the banner's first page. The 16 margin is in pixels
     * because LayoutParams takes raw pixels.
     */
    private fun newDot(i: Int) {
        val image = ImageView(_mActivity)
        if (i == 0) {
            image.setImageResource(R.drawable.shape_banner_home_selected)
        } else {
            image.setImageResource(R.drawable.shape_banner_home_unselected)
        }
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.leftMargin = 16
        image.layoutParams = params
        mDotsLl.addView(image)
    }

    /**
     * 改变下方小圆点
     */
    fun changeTextAndDot(position: Int) {
        // Assumes mDotsLl has at least bannerList.size ImageView children. For example, with 3
        // images and position 1, dot 1 is selected and dots 0 and 2 are not.
        for (i in 0 until bannerList.size) {
            (mDotsLl.getChildAt(i) as ImageView).setImageResource(if (i == position) R.drawable.shape_banner_home_selected else R.drawable.shape_banner_home_unselected)
        }
    }


    /**
     * The lifecycle is handed to HttpSubscriber with the callback, so the request is tied to this
     * fragment's lifecycle.
     */
    private fun getHomeData() {
        HttpManager.home(HttpSubscriber(object : OnResultCallBack<HomeBean> {
            override fun onSuccess(t: HomeBean) {
                refresh.isRefreshing = false
                // Clearing the old dots and paths first keeps a refresh from appending a second
                // set of dots. Otherwise the dot count would stop matching bannerList.
                mDotsLl.removeAllViews()
                bannerList.clear()
                bannerList.addAll(t.banner)
                initBanner()
                // The size checks guard the fixed indexes. With one theme, only slot 1 is filled,
                // and slot 2 keeps whatever it showed before, including any earlier click
                // listener.
                if(t.theme.size>0){
                    llhall1.setOnClickListener {
                        // The listener captures this response's t, so a tap uses the data from the
                        // last successful load.
                        _mActivity.startActivity<ExhibitListActivity>("EXHIBITION" to t.theme[0].exhibition_id)
                    }
                    GlideApp.with(_mActivity).load(t.theme[0].exhibition_img).placeholder(R.mipmap.ic_default_zx).error(R.mipmap.ic_default_zx).centerCrop().into(ivZX1)
                    tvZXName1.text = t.theme[0].exhibition_name
                    tvZXplace1.text = getString(R.string.hall_place) + ":" + t.theme[0].exhibition_address
                }
                if(t.theme.size>1) {
                    llhall2.setOnClickListener {
                        _mActivity.startActivity<ExhibitListActivity>("EXHIBITION" to t.theme[1].exhibition_id)
                    }
                    GlideApp.with(_mActivity).load(t.theme[1].exhibition_img).placeholder(R.mipmap.ic_default_zx).error(R.mipmap.ic_default_zx).centerCrop().into(ivZX2)
                    tvZXName2.text = t.theme[1].exhibition_name
                    tvZXplace2.text = getString(R.string.hall_place) + ":" + t.theme[1].exhibition_address
                }
                // At most three exhibits are shown. Each opens DetailActivity with its id and
                // "from" set to "first".
                if(t.exhibit.size>0) {
                    llDetail1.setOnClickListener {
                        _mActivity.startActivity<DetailActivity>("EXHIBIT_ID" to t.exhibit[0].exhibit_id, "from" to "first")
                    }
                    GlideApp.with(_mActivity).load(t.exhibit[0].exhibit_list_app).placeholder(R.mipmap.ic_default_jp).error(R.mipmap.ic_default_jp).centerCrop().into(ivjp1)
                    tvJPName1.text = t.exhibit[0].exhibit_name
                }
                if(t.exhibit.size>1) {
                    llDetail2.setOnClickListener {
                        _mActivity.startActivity<DetailActivity>("EXHIBIT_ID" to t.exhibit[1].exhibit_id, "from" to "first")
                    }
                    GlideApp.with(_mActivity).load(t.exhibit[1].exhibit_list_app).placeholder(R.mipmap.ic_default_jp).error(R.mipmap.ic_default_jp).centerCrop().into(ivjp2)
                    tvJPName2.text = t.exhibit[1].exhibit_name
                }
                if(t.exhibit.size>2) {
                    llDetail3.setOnClickListener {
                        _mActivity.startActivity<DetailActivity>("EXHIBIT_ID" to t.exhibit[2].exhibit_id, "from" to "first")
                    }
                    GlideApp.with(_mActivity).load(t.exhibit[2].exhibit_list_app).placeholder(R.mipmap.ic_default_jp).error(R.mipmap.ic_default_jp).centerCrop().into(ivjp3)
                    tvJPName3.text = t.exhibit[2].exhibit_name
                }

            }

            override fun onError(code: Int, errorMsg: String) {
                refresh.isRefreshing = false
                // Errors whose message begins with "网络" show the localized no-network text; all
                // others show the raw message.
                if (errorMsg.startsWith("网络")) {
                    _mActivity.toast(getString(R.string.search_no_net))
                } else {
                    _mActivity.toast(errorMsg)
                }

            }
        }, lifecycle))
    }

    fun initBanner() {
        // One dot is added per image before the banner starts, so changeTextAndDot can index every
        // page.
        for (i in 0 until bannerList.size) {
            newDot(i)
        }
        // NOT_INDICATOR hides the banner's own indicator, leaving mDotsLl as the only page marker.
        // Pages change every 5000 ms.
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR)
                .setDelayTime(5000)
                .setImages(bannerList)
                .setImageLoader(BannerImageLoader())
                .start()
        // The listener is set again on each load. Only onPageSelected acts, keeping the dots in
        // step with the current page.
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {


            }

            override fun onPageSelected(position: Int) {
                changeTextAndDot(position)
            }
        })


    }

    /**
     * Autoplay runs only while the fragment is visible and is stopped in onSupportInvisible.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        banner.startAutoPlay()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        banner.stopAutoPlay()
    }

    inner class BannerImageLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            // The cast holds because setImages receives bannerList, whose items are all Strings.
            // The banner placeholder is also used when a load fails.
            GlideApp.with(_mActivity).load(path as String).placeholder(R.mipmap.ic_default_banner).error(R.mipmap.ic_default_banner).centerCrop().into(imageView)
        }
    }
}
