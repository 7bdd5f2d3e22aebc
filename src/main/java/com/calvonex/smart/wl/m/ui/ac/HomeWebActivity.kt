/*
 * Shows a titled web page inside an AgentWeb view. open starts the activity with the title and URL
 * as extras. initView reads them back, sets the title and hands the URL to initWeb. initWeb builds
 * the AgentWeb in web_container, loads the URL, makes the view transparent and exposes an
 * AndroidInterface to page scripts. The resume, pause and destroy overrides forward to AgentWeb,
 * so they rely on initWeb having set mAgentWeb first.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewAnimator
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.util.AndroidInterface
import com.just.agentweb.AgentWeb
import kotlinx.android.synthetic.main.activity_home_web_view.*
import org.jetbrains.anko.internals.AnkoInternals

class HomeWebActivity : BaseActivity() {

    companion object {
        const val TITLE = "HomeWebActivity:TITLE"
        const val URL = "HomeWebActivity:URL"
        /**
         * The title and URL travel as string extras under the TITLE and URL keys that initView
         * reads.
         */
        fun open(context: Context, title: String, url: String) {
            AnkoInternals.internalStartActivity(context, HomeWebActivity::class.java, arrayOf(TITLE to title, URL to url))
        }
    }

    private val mWebViewClient = object : WebViewClient() {

        // This overload runs only on API 23 and above, and it is called for any failed resource on
        // the page, so failures of sub-resources are passed over.
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // When request is null, null == false is false, so a null request is handled like a
            // main-frame failure.
            if (request?.isForMainFrame == false) return
            // A failed main document switches va_web to its second child (index 1).
            val vaWeb = findViewById<ViewAnimator>(R.id.va_web)
            vaWeb.displayedChild = 1
        }

    }

    override fun initData() {
        initView()
    }

    fun initView() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(TITLE)
        // The URL extra must be present, because initWeb takes a non-null String and a missing
        // extra fails at this call.
        val url = intent.getStringExtra(URL)
        initWeb(url)
    }

    lateinit var mAgentWeb: AgentWeb
    lateinit var mWebView: WebView

    fun initWeb(url: String) {
        mAgentWeb = AgentWeb.with(this)//传入AgentWeb的父控件，如果父控件为 RelativeLayout ， 那么第二个参数需要传入 RelativeLayout.LayoutParams ,第一个参数和第二个参数应该对应。
                .setAgentWebParent(web_container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件。
                .useDefaultIndicator(ContextCompat.getColor(this, R.color.colorAccent), 0)// 使用默认进度条
                .setWebViewClient(mWebViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式
                .createAgentWeb()//创建AgentWeb。
                .ready()
                .go(url)

        // The web view exists only after createAgentWeb, so it is taken from the built AgentWeb
        // rather than from the layout.
        mWebView = mAgentWeb.webCreator.webView
        // A transparent web view on a transparent container lets the layout behind show through.
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER
        web_container.setBackgroundColor(Color.TRANSPARENT)

        //注入
        mAgentWeb.jsInterfaceHolder.addJavaObject("android", AndroidInterface(mAgentWeb, this))

    }

    override fun onResume() {
        // Each lifecycle override passes the event to AgentWeb before calling the superclass.
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mAgentWeb.webLifeCycle.onDestroy()
        super.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.activity_home_web_view
}
