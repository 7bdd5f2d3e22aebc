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

    /**
     * The dialog has a fragment manager from show() until it is removed, so a second call while
     * it is up does nothing (LoadingDialog.show would take it down and put it up in one go).
     */
    fun showLoading() {
        if (loadingDialog.fragmentManager == null) {
            loadingDialog.show(supportFragmentManager, "loading")
        }
    }

    fun dismissLoading() {
        if (loadingDialog.fragmentManager != null) {
            loadingDialog.dismissAllowingStateLoss()
        }
    }
}
