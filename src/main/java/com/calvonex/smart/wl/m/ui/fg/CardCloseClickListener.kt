/*
 * Hides the card layout passed in at construction when clicked, using INVISIBLE so the card still
 * keeps its space in the layout.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.view.View
import android.widget.LinearLayout

internal class CardCloseClickListener : View.OnClickListener {

    private val llCard: LinearLayout

    constructor(llCard: LinearLayout) {
        this.llCard = llCard
    }

    override fun onClick(v: View?) {
        llCard.visibility = View.INVISIBLE
    }
}
