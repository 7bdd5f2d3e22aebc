/*
 * Confirmation screen that puts the EMAIL extra into a formatted message; both the back icon and
 * the button simply close it.
 */
package com.calvonex.smart.wl.m.ui.ac

import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity

import kotlinx.android.synthetic.main.activity_find_password_tip.*

class FindPasswordTipActivity : BaseActivity() {

    override fun initData() {
        tvTitle.text = resources.getString(R.string.percon_reset_pwd)
        ivLeft.setOnClickListener { finish() }
        btnLogin.setOnClickListener {
            finish()
        }
        // When the EMAIL extra is missing, String.format renders the null as the text "null".
        tv.text = String.format(resources.getString(R.string.person_email_link), intent.getStringExtra("EMAIL"))
    }

    override fun getLayoutId() = R.layout.activity_find_password_tip
}
