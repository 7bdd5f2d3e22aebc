package com.calvonex.smart.wl.m.ui.fg

import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack

// The visit is only reported; its result is ignored.
class AddVisitCallback : OnResultCallBack<Int> {
    override fun onSuccess(t: Int) {

    }

    /**
     * Errors are dropped as well; a failed report shows nothing.
     */
    override fun onError(code: Int, errorMsg: String) {

    }

}
