/*
 * Shows an "AR" screen whose content is a web page loaded into an AgentWeb browser embedded in the
 * layout's web_container. initData sets the title and then calls initWeb. initWeb builds the
 * browser, loads a URL carrying the saved language, makes the web view and its container
 * transparent, and exposes an AndroidInterface object to the page's scripts.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import com.calvonex.smart.dbls.m.base.BaseFragment
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BASE_URL_API
import com.calvonex.smart.wl.m.util.AndroidInterface
import com.calvonex.smart.wl.m.util.SP
import com.just.agentweb.AgentWeb

class ARFragment : BaseFragment() {
    companion object {
        fun newInstance(): ARFragment {
            val args = Bundle()
            val fragment = ARFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ar
    }

    override fun initData() {
        getView()!!.findViewById<TextView>(R.id.tvTitle).text = "AR"
        initWeb()
    }

    /**
     * Both are set only inside initWeb, so reading either before initData has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAgentWeb: AgentWeb
    lateinit var mWebView: WebView
    fun initWeb() {
        // SP.language is appended as a query value, so if it renders as en the request goes to
        // BASE_URL_API followed by home_ar_url?p=a&language=en.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(getView()!!.findViewById<LinearLayout>(R.id.web_container), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ContextCompat.getColor(_mActivity!!, R.color.colorAccent), 0)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(BASE_URL_API + "home_ar_url?p=a&language=" + SP.language.toString())
        mWebView = mAgentWeb.webCreator.webView
        // Transparent, so whatever is behind shows through; the container is cleared the same way
        // below.
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER

        getView()!!.findViewById<LinearLayout>(R.id.web_container).setBackgroundColor(Color.TRANSPARENT)
        // Registered under the name android, so page scripts reach it as window.android; it
        // receives the same AgentWeb and the hosting activity.
        mAgentWeb.jsInterfaceHolder.addJavaObject("android", AndroidInterface(mAgentWeb, _mActivity))
    }
}
