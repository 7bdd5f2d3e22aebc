/*
 * A bottom dialog of share targets. onCreateView wires each target to report its number through
 * the callback and then close. onStart stretches the window across the bottom once the dialog has
 * one.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.util.Callback

/**
 * Share targets, called back as "1" QQ zone, "2" Weibo, "3" WeChat moments, "4" WeChat friend,
 * "5" QQ friend.
 */
@SuppressLint("ValidFragment")
class ShareFragment(private val callback: Callback<String>) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Called before the dialog gets its content, as requestWindowFeature requires.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_share, container, false)
        // The code is the list position plus one, so reordering these ids changes what each button
        // reports.
        listOf(R.id.tvQZone, R.id.tvWeibo, R.id.tvMoments, R.id.tvWechat, R.id.tvQQ).forEachIndexed { i, id ->
            view.findViewById<View>(id).setOnClickListener {
                callback.call((i + 1).toString())
                dismiss()
            }
        }
        // Cancel closes the dialog without calling back.
        view.findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss() }
        return view
    }

    override fun onStart() {
        super.onStart()
        val win = dialog!!.window!!
        win.setGravity(Gravity.BOTTOM)
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
