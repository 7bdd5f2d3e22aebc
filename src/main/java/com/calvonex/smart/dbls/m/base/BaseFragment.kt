package com.calvonex.smart.dbls.m.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import me.yokeyword.fragmentation.SupportFragment

/**
 * initData runs once the view exists, so getView() and the synthetic view properties work there.
 */
abstract class BaseFragment : SupportFragment() {

    abstract fun getLayoutId(): Int

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }
}
