/*
 * Edits the user's nickname, using the title bar's right-hand text as the save action. Clicks are
 * throttled to one per 2 seconds, and a blank field shows its hint instead of sending. On success
 * the name returned by the server goes back to the caller as RESULT_OK with a "name" extra, and
 * the screen closes. Errors show a toast.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.app.Activity
import android.content.Intent
import android.view.View

import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_fix_name.*

import org.jetbrains.anko.toast

class FixNameActivity : BaseActivity() {

    override fun initData() {
        tvTitle.text = resources.getString(R.string.percon_nickname)
        tvRight.text = resources.getString(R.string.percon_save)
        // The right-hand title text is shown here so that it can act as the save button.
        tvRight.visibility = View.VISIBLE
        RxView.clicks(tvRight)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // Empty or whitespace-only input is rejected; other text is sent untrimmed.
                    if (et.text.toString().isBlank()) {
                        toast(et.hint.toString())
                        return@subscribe
                    }
                    modifyNickname(et.text.toString())
                }
        ivLeft.setOnClickListener { finish() }
    }

    private fun modifyNickname(name: String) {
        val back = object : OnResultCallBack<String> {
            override fun onSuccess(t: String) {
                // Returns the server's value t rather than the local input, so a caller that
                // started this screen for a result reads the name from the "name" extra.
                setResult(Activity.RESULT_OK, Intent().putExtra("name", t))
                finish()
            }

            override fun onError(code: Int, errorMsg: String) {
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else {
                    toast(errorMsg)
                }
            }

        }
        HttpManager.modifyNickname(HttpSubscriber(back, lifecycle), name)
    }

    override fun getLayoutId() = R.layout.activity_fix_name
}
