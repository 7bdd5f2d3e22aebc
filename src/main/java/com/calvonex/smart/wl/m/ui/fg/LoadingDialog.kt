/*
 * A transparent, title-less loading dialog whose window leaves the screen behind it undimmed.
 * Before showing, show first commits removal of this same instance from the manager. Any exception
 * raised while showing is printed rather than thrown.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.calvonex.smart.wl.m.R

@SuppressLint("ValidFragment")
class LoadingDialog : DialogFragment() {
    override fun onStart() {
        super.onStart()
        val win = dialog!!.window!!
        val params = win.attributes
        // A dimAmount of 0 keeps the content behind the dialog at full brightness.
        params.dimAmount = 0f
        win.attributes = params
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The no-title feature must be requested before content is inflated, which is why it comes
        // before the inflate call.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.layout_loading, container)
    }

    /**
     * If an exception is thrown, it is printed and the call returns without the dialog appearing.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            if (manager != null) {
                manager.beginTransaction().remove(this).commit()
            }
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
