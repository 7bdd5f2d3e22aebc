package com.calvonex.smart.wl.m.base

import android.os.Bundle

import com.calvonex.smart.wl.m.ui.fg.LoadingDialog

import me.yokeyword.fragmentation.SupportActivity

import org.jetbrains.anko.AnkoLogger

/**
 * onCreate sets the layout, then runs initFragment and initData in that order.
 */
abstract class BaseActivity : SupportActivity(), AnkoLogger {
    private val loadingDialog by lazy { LoadingDialog() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initFragment(savedInstanceState)
        initData()
    }

    abstract fun getLayoutId(): Int

    open fun initFragment(savedInstanceState: Bundle?) {
    }

    abstract fun initData()

    fun showLoading() {
        loadingDialog.show(supportFragmentManager, "loading")
    }

    fun dissmissLoading() {
        // The dialog has a fragment manager from show() until it is removed.
        if (loadingDialog.fragmentManager != null) {
            loadingDialog.dismissAllowingStateLoss()
        }
    }
}
