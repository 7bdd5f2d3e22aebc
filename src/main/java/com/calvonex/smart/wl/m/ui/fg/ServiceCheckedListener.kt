/*
 * When the service switch is checked, calls the fragment's showService. When it is unchecked,
 * calls addMarker instead. In both cases isShowService is set to match the switch.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.widget.CompoundButton

internal class ServiceCheckedListener : CompoundButton.OnCheckedChangeListener {

    private val callback: GetAllMapInfoCallback

    constructor(callback: GetAllMapInfoCallback) {
        this.callback = callback
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            callback.fragment.showService()
            callback.fragment.isShowService = true
        } else {
            // Unchecking calls addMarker. No separate hide call is made.
            callback.fragment.addMarker()
            callback.fragment.isShowService = false
        }
    }
}
