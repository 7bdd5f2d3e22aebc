/*
 * Requests a password-reset email for the address the user types in. Button clicks are throttled,
 * and a blank address shows the field's hint as a toast instead of sending. On success the screen
 * opens FindPasswordTipActivity with the address and closes itself. A failure shows a toast, with
 * network errors mapped to a localized message.
 */
package com.calvonex.smart.wl.m.ui.ac

import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_find_pass_word.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FindPassWordActivity : BaseActivity() {

    override fun initData() {
        ivLeft.setOnClickListener { finish() }
        tvTitle.text = resources.getString(R.string.percon_reset_pwd)
        // throttleFirst passes the first click in each 2-second window and drops the rest, so
        // repeated taps cannot send duplicate requests.
        RxView.clicks(btnLogin)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // Empty or whitespace-only input counts as blank; other text is sent without
                    // trimming.
                    if (etEmail.text.toString().isBlank()) {
                        toast(etEmail.hint.toString())
                        return@subscribe
                    }
                    sendEmail(etEmail.text.toString())
                }
    }

    private fun sendEmail(email: String) {
        val back = object : OnResultCallBack<Any> {
            override fun onSuccess(t: Any) {
                // Passes the field's current text as EMAIL for the tip screen to display.
                startActivity<FindPasswordTipActivity>("EMAIL" to etEmail.text.toString())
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
        HttpManager.sendEmail(HttpSubscriber(back, lifecycle), email)
    }

    override fun getLayoutId() = R.layout.activity_find_pass_word
}
