/*
 * Runs the personal-center screen. initData sets the title and search icon and routes each row tap
 * to an activity; the footprint, collect and message rows send users who are not logged in to
 * LoginActivity instead. Each time the fragment becomes visible it checks login state again. When
 * logged in it requests the profile and the notice flag; otherwise it shows the login prompt and
 * the default avatar. The profile response fills the header and copies the user fields into
 * UserConfig.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.calvonex.smart.dbls.m.base.BaseFragment
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BASE_URL_IMG
import com.calvonex.smart.wl.m.bean.UserBean
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.wl.m.ui.ac.LoginActivity
import com.calvonex.smart.wl.m.ui.ac.MyCollectActivity
import com.calvonex.smart.wl.m.ui.ac.MyFootprintActivity
import com.calvonex.smart.wl.m.ui.ac.MyMessageActivity
import com.calvonex.smart.wl.m.ui.ac.SearchActivity
import com.calvonex.smart.wl.m.ui.ac.SettingActivity
import com.calvonex.smart.wl.m.ui.ac.UserInfoActivity
import com.calvonex.smart.wl.m.util.UserConfig
import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_mine.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MineFragment : BaseFragment() {
    companion object {
        fun newInstance(): MineFragment {
            // The empty Bundle still gives the fragment a non-null arguments object.
            val args = Bundle()
            val fragment = MineFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initData() {
        tvTitle.text = getString(R.string.personal_center)
        ivRight.setImageResource(R.mipmap.ic_main_search)
        ivRight.setOnClickListener {
            _mActivity.startActivity<SearchActivity>()
        }
        // The header row opens UserInfoActivity when logged in and LoginActivity otherwise; unlike
        // the rows below it is not throttled.
        rlLogin.setOnClickListener {
            if (UserConfig.isLogin()) {
                _mActivity.startActivity<UserInfoActivity>()
            } else {
                _mActivity.startActivity<LoginActivity>()
            }
        }
        // throttleFirst lets the first click through and drops further clicks for two seconds. For
        // example, taps at 0 s and 1.5 s start one activity, while a tap at 2.1 s starts another.
        RxView.clicks(rlSetting).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            _mActivity.startActivity<SettingActivity>()
        }
        RxView.clicks(rlVisit).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (UserConfig.isLogin()) {
                _mActivity.startActivity<MyFootprintActivity>()
            } else {
                _mActivity.startActivity<LoginActivity>()
            }
        }
        RxView.clicks(rlTraffic).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (UserConfig.isLogin()) {
                _mActivity.startActivity<MyCollectActivity>()
            } else {
                _mActivity.startActivity<LoginActivity>()
            }
        }
        RxView.clicks(rlService).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (UserConfig.isLogin()) {
                _mActivity.startActivity<MyMessageActivity>()
            } else {
                _mActivity.startActivity<LoginActivity>()
            }
        }


    }

    /**
     * Login state is read here instead of in initData, so the header follows a login or logout
     * made elsewhere once this fragment is shown again.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (UserConfig.isLogin()) {
            reqUserInfo()
            ivInFix.visibility = View.VISIBLE
            getNotice()
        } else {
            tvName.text = resources.getString(R.string.person_login_rightrow)
            ivInFix.visibility = View.GONE
            Glide.with(_mActivity).load(R.mipmap.ic_default_head).into(ivHead)
        }
    }

    private fun getNotice() {
        val back = object : OnResultCallBack<Int> {
            override fun onSuccess(t: Int) {
                // Only a value of 1 shows the notice marker; any other value, including 0, hides
                // it.
                if (t == 1) {
                    tvNotice.visibility = View.VISIBLE
                } else {
                    tvNotice.visibility = View.GONE
                }
            }

            // Failures are ignored, so the marker keeps whatever visibility it already had.
            override fun onError(code: Int, errorMsg: String) {
            }
        }
        HttpManager.isNewNotice(HttpSubscriber(back, lifecycle))
    }

    private fun reqUserInfo() {
        val back = object : OnResultCallBack<UserBean> {
            override fun onSuccess(t: UserBean) {
                tvName.text = t.nickname
                // The avatar path is appended to BASE_URL_IMG and the loaded image is cropped to a
                // circle. The default head shows while loading and if loading fails.
                Glide.with(_mActivity).load(BASE_URL_IMG + t.avatar)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.ic_default_head)
                                .error(R.mipmap.ic_default_head)).into(ivHead)
                // Copying the profile into UserConfig keeps the shared user fields matching the
                // latest server response.
                UserConfig.uid = t.uid
                UserConfig.phone = t.phone
                UserConfig.nickname = t.nickname
                UserConfig.avatar = t.avatar
            }

            override fun onError(code: Int, errorMsg: String) {
                // Network failures show a localized message instead of the raw error text
                if (errorMsg.startsWith("网络")) {
                    _mActivity.toast(getString(R.string.search_no_net))
                } else {
                    _mActivity.toast(errorMsg)
                }
            }
        }

        HttpManager.reqUserInfo(HttpSubscriber(back, lifecycle))

    }
}
