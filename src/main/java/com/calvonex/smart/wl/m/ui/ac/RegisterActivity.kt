/*
 * Checks a registration form locally and sends it to HttpManager.register. The button handler
 * first requires etVCode and etPwd to hold identical text, then requires each field to be
 * non-blank, and only then calls register. On success it toasts and closes the screen, and on
 * failure it toasts the error.
 */
package com.calvonex.smart.wl.m.ui.ac

import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.bean.UserBean
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import kotlinx.android.synthetic.main.activity_register.*
import org.jetbrains.anko.toast

class RegisterActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initData() {
        tvTitle.text=resources.getString(R.string.percon_register)
        ivLeft.setOnClickListener { finish() }

        btnRegister.setOnClickListener {
            //检查参数
            val pwd2 = etVCode.text.toString()
            val pwd = etPwd.text.toString()
            // Runs before the blank checks, so if both fields are empty and the email is filled,
            // this comparison passes and the etVCode blank check catches it.
            if (pwd!=pwd2){
                toast(getString(R.string.passwords_not_same))
                return@setOnClickListener
            }
            when {
                // The first blank field wins, in the order email, etVCode, then etPwd, and its own
                // hint is used as the toast text.
                etEmail.text.isBlank() -> toast(etEmail.hint)
                etVCode.text.isBlank() -> toast(etVCode.hint)
                etPwd.text.isBlank() -> toast(etPwd.hint)
                else -> register()
            }
        }
    }


    private fun register(){
        // Arguments go in the order email, etPwd text, then etVCode text, and the subscriber is
        // bound to the activity lifecycle.
        HttpManager.register(
                HttpSubscriber(object: OnResultCallBack<UserBean> {
                    override fun onSuccess(t: UserBean) {
                        toast(getString(R.string.registration_succeeded))
                        finish()
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // A message with this prefix is shown as the localized no-network text,
                        // and others are shown as received.
                        if (errorMsg.startsWith("网络")){
                            toast(getString(R.string.search_no_net))
                        }else{
                            toast(errorMsg)
                        }
                    }

                },lifecycle),
                etEmail.text.toString(),
                etPwd.text.toString(),
                etVCode.text.toString()
        )
    }
}
