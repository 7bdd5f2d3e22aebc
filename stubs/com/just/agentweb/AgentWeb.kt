// Stand-in for com.just.agentweb.AgentWeb (AgentWeb library): written from this app's calls.
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

class AgentWeb private constructor(val webCreator: WebCreator) {
    enum class SecurityType { STRICT_CHECK }

    class WebCreator(val webView: WebView)

    class JsInterfaceHolder(private val webView: WebView) {
        @SuppressLint("JavascriptInterface")
        fun addJavaObject(name: String, obj: Any): JsInterfaceHolder {
            webView.addJavascriptInterface(obj, name)
            return this
        }
    }

    class WebLifeCycle(private val webView: WebView) {
        fun onResume() {
            webView.onResume()
            webView.resumeTimers()
        }

        fun onPause() {
            webView.onPause()
            webView.pauseTimers()
        }

        fun onDestroy() {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    val jsInterfaceHolder = JsInterfaceHolder(webCreator.webView)
    val webLifeCycle = WebLifeCycle(webCreator.webView)

    fun ready(): AgentWeb = this

    fun go(url: String): AgentWeb {
        webCreator.webView.loadUrl(url)
        return this
    }

    class Builder internal constructor(private val context: Context) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var indicatorColor = 0
        private var webViewClient: WebViewClient = WebViewClient()

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        /** The app passes height 0, the default: a bar 3dp high. */
        fun useDefaultIndicator(color: Int, height: Int) = apply { indicatorColor = color }

        fun setWebViewClient(client: WebViewClient) = apply { webViewClient = client }

        /** The strict check concerns JavaScript interfaces before Android 4.2 only: nothing to do here. */
        fun setSecurityType(type: SecurityType) = this

        @SuppressLint("SetJavaScriptEnabled")
        fun createAgentWeb(): AgentWeb {
            val webView = WebView(context)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webViewClient = webViewClient
            val frame = FrameLayout(context)
            frame.addView(webView, FrameLayout.LayoutParams(-1, -1))
            val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
            bar.progressTintList = ColorStateList.valueOf(indicatorColor)
            frame.addView(bar, FrameLayout.LayoutParams(-1, (3 * context.resources.displayMetrics.density).toInt()))
            // Only progress is handled here, so a page's file input opens no chooser; the
            // library's own chrome client handles file uploads.
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    bar.progress = newProgress
                    bar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                }
            }
            parent!!.addView(frame, layoutParams)
            return AgentWeb(WebCreator(webView))
        }
    }

    companion object {
        fun with(activity: Activity) = Builder(activity)

        fun with(fragment: Fragment) = Builder(fragment.requireActivity())
    }
}
