/*
 * Lets the user submit a new phone number and returns the server's answer to the caller. A
 * throttled save action rejects a blank entry by toasting the field's hint, and otherwise calls
 * modifyPhone. modifyPhone sends the number through HttpManager.usersPhone. On success it returns
 * the result under the "phone" extra with RESULT_OK and closes. On failure it shows a toast.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.jakewharton.rxbinding2.view.RxView
import kotlinx.android.synthetic.main.activity_fix_phone.*
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

class FixPhoneActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_fix_phone
    override fun initData() {
        findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.percon_phonenumber)
        findViewById<TextView>(R.id.tvRight).text = resources.getString(R.string.percon_save)
        findViewById<TextView>(R.id.tvRight).visibility = View.VISIBLE
        // throttleFirst lets the first tap through and drops further taps for two seconds, so a
        // quick double tap sends one request.
        RxView.clicks(findViewById<TextView>(R.id.tvRight)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (et.text.toString().isBlank()) {
                toast(et.hint.toString())
            } else {
                modifyPhone(et.text.toString())
            }
        }
        ivLeft.setOnClickListener { finish() }

    }

    private fun modifyPhone(phone: String) {
        HttpManager.usersPhone(HttpSubscriber(object : OnResultCallBack<String> {
            override fun onSuccess(t: String) {
                //修改成功后返回,并把手机号传回去
                val result = Intent()
                // The extra carries t, the string the server returned, not the phone argument that
                // was sent.
                result.putExtra("phone", t)
                setResult(Activity.RESULT_OK, result)
                finish()

            }

            override fun onError(code: Int, errorMsg: String) {
                //修改失败
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else {
                    toast(errorMsg)
                }
            }
        }, lifecycle), phone)

    }
}
