/*
 * Builds the information-services screen: a title bar with a search button and a set of rows that
 * each open another screen. Three rows open HomeWebActivity on server pages whose path and query
 * both carry SP.language. The online row chooses its target from the login state. The question row
 * fetches a question list through HttpManager before opening anything. All handlers are attached
 * in initData and use the fragment's view and host activity.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.calvonex.smart.dbls.m.base.BaseFragment
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BASE_URL_API
import com.calvonex.smart.wl.m.bean.Question
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.wl.m.ui.ac.HomeWebActivity
import com.calvonex.smart.wl.m.ui.ac.LeaveMessageActivity
import com.calvonex.smart.wl.m.ui.ac.LoginActivity
import com.calvonex.smart.wl.m.ui.ac.SearchActivity
import com.calvonex.smart.wl.m.util.SP
import com.calvonex.smart.wl.m.util.UserConfig

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**信息服务
 */
class InfoFragment : BaseFragment() {
    companion object {
        fun newInstance(): InfoFragment {
            val args = Bundle()
            val fragment = InfoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_info
    }

    override fun initData() {
        getView()!!.findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.main_service)
        getView()!!.findViewById<ImageView>(R.id.ivRight).setImageResource(R.mipmap.ic_main_search)
        getView()!!.findViewById<ImageView>(R.id.ivRight).setOnClickListener {
            _mActivity.startActivity<SearchActivity>()
        }
        getView()!!.findViewById<RelativeLayout>(R.id.rlVisit).setOnClickListener {
            // The language appears twice, so if SP.language is en the visit page is BASE_URL_API
            // plus tour_guide_content/en?p=a&language=en; the traffic and facilities rows follow
            // the same pattern.
            HomeWebActivity.open(_mActivity!!, getString(R.string.main_visit), BASE_URL_API + "tour_guide_content/${SP.language}?p=a&language=${SP.language}")
        }
        getView()!!.findViewById<RelativeLayout>(R.id.rlTraffic).setOnClickListener {
            HomeWebActivity.open(_mActivity!!, getString(R.string.main_traffic), BASE_URL_API + "traffic_info_content/${SP.language}?p=a&language=${SP.language}")
        }
        getView()!!.findViewById<RelativeLayout>(R.id.rlService).setOnClickListener {
            HomeWebActivity.open(_mActivity!!, getString(R.string.service_service), BASE_URL_API + "service_facilities_content/${SP.language}?p=a&language=${SP.language}")
        }
        getView()!!.findViewById<RelativeLayout>(R.id.rlOnline).setOnClickListener {
            // Leaving a message requires a signed-in user; otherwise the tap only opens
            // LoginActivity, and the user must tap the row again after logging in.
            if (UserConfig.isLogin()) {
                _mActivity.startActivity<LeaveMessageActivity>()
            } else {
                _mActivity.startActivity<LoginActivity>()
            }
        }
        getView()!!.findViewById<RelativeLayout>(R.id.rlQuestion).setOnClickListener {
            getQuestion()
        }
    }

    private fun getQuestion() {
        // The subscriber receives the fragment's lifecycle along with the callback, and results
        // arrive through onSuccess or onError below.
        HttpManager.questionQuestionList(HttpSubscriber(object : OnResultCallBack<List<Question>> {
            override fun onSuccess(t: List<Question>) {
                // An empty list only shows a toast; otherwise just the first question's url is
                // opened, and any further entries are ignored.
                if (t.isEmpty()) {
                    _mActivity!!.toast(getString(R.string.no_content_for_now))
                } else {
                    HomeWebActivity.open(_mActivity!!, getString(R.string.service_question), t[0].url)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                // A message starting with this fixed prefix is replaced by the localized
                // no-network text; any other message is shown as received.
                if (errorMsg.startsWith("网络")) {
                    _mActivity!!.toast(getString(R.string.search_no_net))
                } else {
                    _mActivity!!.toast(errorMsg)
                }
            }
        }, lifecycle))
    }
}
