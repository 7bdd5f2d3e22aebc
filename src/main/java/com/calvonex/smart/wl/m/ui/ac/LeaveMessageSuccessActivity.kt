/*
 * Shows the confirmation after a message is saved, with the same title as the form; the tv text
 * and the back icon both just close it, and the form screen has already finished.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.widget.ImageView
import android.widget.TextView
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity

class LeaveMessageSuccessActivity : BaseActivity() {
    override fun initData() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text =resources.getString(R.string.service_message)
        findViewById<TextView>(R.id.tv).setOnClickListener {
            finish()
        }
        val ivLeft = findViewById<ImageView>(R.id.ivLeft)
        ivLeft.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_leave_message_success
    }
}
