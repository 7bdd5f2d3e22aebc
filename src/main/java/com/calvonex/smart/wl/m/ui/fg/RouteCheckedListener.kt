/*
 * When the route switch is checked, calls the fragment's mapRoadList. When it is unchecked,
 * removes the fragment's routeImg from mapView.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.widget.CompoundButton

internal class RouteCheckedListener : CompoundButton.OnCheckedChangeListener {

    private val callback: GetAllMapInfoCallback

    constructor(callback: GetAllMapInfoCallback) {
        this.callback = callback
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            callback.fragment.mapRoadList()
        } else {
            // Removes only routeImg. The call does nothing if routeImg is not a child of mapView.
            callback.fragment.mapView.removeView(callback.fragment.routeImg)
        }
        // The flag is stored after either branch, so it always matches the switch.
        callback.fragment.isShowRoute = isChecked
    }
}
