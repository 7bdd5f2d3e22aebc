// Stand-in for com.othershe.nicedialog.BaseNiceDialog (NiceDialog library): written from this app's calls.
package com.othershe.nicedialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

abstract class BaseNiceDialog : DialogFragment() {

    private var layoutId = 0
    private var convertListener: ViewConvertListener? = null
    private var dimAmount = 0.5f
    private var showBottom = false
    private var outCancel = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        isCancelable = outCancel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The listener lives in a field, so a dialog re-created by the system has none and closes.
        val listener = convertListener ?: return null.also { dismissAllowingStateLoss() }
        val view = inflater.inflate(layoutId, container, false)
        listener.convertView(ViewHolder(view), this)
        return view
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp = window.attributes
        lp.dimAmount = dimAmount
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Bottom placement only moves the window here; the library also gives a bottom dialog its
        // default slide-in animation when no animation is set.
        if (showBottom) lp.gravity = Gravity.BOTTOM
        window.attributes = lp
    }

    fun setLayoutId(layoutId: Int): BaseNiceDialog {
        this.layoutId = layoutId
        return this
    }

    fun setConvertListener(convertListener: ViewConvertListener): BaseNiceDialog {
        this.convertListener = convertListener
        return this
    }

    fun setDimAmount(dimAmount: Float): BaseNiceDialog {
        this.dimAmount = dimAmount
        return this
    }

    fun setShowBottom(showBottom: Boolean): BaseNiceDialog {
        this.showBottom = showBottom
        return this
    }

    fun setOutCancel(outCancel: Boolean): BaseNiceDialog {
        this.outCancel = outCancel
        return this
    }

    fun show(manager: FragmentManager?): BaseNiceDialog {
        manager?.beginTransaction()?.add(this, System.currentTimeMillis().toString())?.commitAllowingStateLoss()
        return this
    }
}
