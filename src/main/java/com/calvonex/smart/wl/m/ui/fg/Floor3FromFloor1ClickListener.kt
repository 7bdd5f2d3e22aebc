/*
 * On click, copies the text of the floor-1 label into the floor-3 label, then calls the fragment's
 * setFloorShow and goneFloor, in that order.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.view.View
import android.widget.TextView

import com.calvonex.smart.wl.m.R

internal class Floor3FromFloor1ClickListener : View.OnClickListener {

    private val callback: GetAllMapInfoCallback

    constructor(callback: GetAllMapInfoCallback) {
        this.callback = callback
    }

    override fun onClick(v: View?) {
        // Both lookups need the fragment's view; the !! throws if the view is null, such as after
        // it has been destroyed.
        callback.fragment.view!!.findViewById<TextView>(R.id.tvFloor3).text = callback.fragment.view!!.findViewById<TextView>(R.id.tvFloor1).text.toString()
        callback.fragment.setFloorShow()
        callback.fragment.goneFloor()
    }
}
