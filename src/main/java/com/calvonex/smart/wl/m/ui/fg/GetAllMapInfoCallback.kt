/*
 * Handles the result of loading every map. On success it replaces the fragment's mapList and
 * selects floor 2 through toggleFloor. It then sets listeners on the three floor labels and the
 * route and service checkboxes, each listener holding this callback. These listeners are only set
 * after a successful load. Errors become toasts.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.widget.CheckBox
import android.widget.TextView

import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.bean.MapInfo
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack

import org.jetbrains.anko.toast

class GetAllMapInfoCallback(val fragment: MapFragment)
    : OnResultCallBack<List<MapInfo>> {
    override fun onSuccess(t: List<MapInfo>) {
        // Clearing first means a repeated load replaces the list rather than appending to it.
        fragment.mapList.clear()
        fragment.mapList.addAll(t)
        fragment.toggleFloor(2)
        fragment.view!!.findViewById<TextView>(R.id.tvFloor3).setOnClickListener(FloorToggleClickListener(this))
        fragment.view!!.findViewById<TextView>(R.id.tvFloor1).setOnClickListener(Floor3FromFloor1ClickListener(this))
        fragment.view!!.findViewById<TextView>(R.id.tvFloor2).setOnClickListener(Floor3FromFloor2ClickListener(this))
        fragment.view!!.findViewById<CheckBox>(R.id.cbRoute)
                .setOnCheckedChangeListener(RouteCheckedListener(this))

        fragment.view!!.findViewById<CheckBox>(R.id.cbService)
                .setOnCheckedChangeListener(ServiceCheckedListener(this))

    }

    override fun onError(code: Int, errorMsg: String) {
        // Network failures show a localized message instead of the raw error text
        if (errorMsg.startsWith("网络")) {
            fragment._mActivity.toast(fragment.getString(R.string.search_no_net))
        } else {
            // Any other error text is shown exactly as received.
            fragment._mActivity.toast(errorMsg)
        }
    }
}
