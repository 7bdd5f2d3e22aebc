/*
 * On a marker click, calls the fragment's hintCard and then showList with the POI given at
 * construction. The clicked view is not used.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.view.View

import com.calvonex.smart.wl.m.bean.ExhibitPOI

internal class MarkerClickListener : View.OnClickListener {

    private val fragment: MapFragment
    private val nowPoi: ExhibitPOI

    constructor(nowPoi: ExhibitPOI, fragment: MapFragment) {
        this.nowPoi = nowPoi
        this.fragment = fragment
    }

    override fun onClick(v: View?) {
        fragment.hintCard()
        fragment.showList(nowPoi)
    }
}
