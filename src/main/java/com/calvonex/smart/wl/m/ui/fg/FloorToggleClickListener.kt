/*
 * Calls goneFloor when the fragment's showFloor flag is set and showFloor when it is not, reading
 * the flag fresh on each click.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.view.View

internal class FloorToggleClickListener : View.OnClickListener {

    private val callback: GetAllMapInfoCallback

    constructor(callback: GetAllMapInfoCallback) {
        this.callback = callback
    }

    override fun onClick(v: View?) {
        if (callback.fragment.showFloor) {
            callback.fragment.goneFloor()
        } else {
            callback.fragment.showFloor()
        }
    }
}
