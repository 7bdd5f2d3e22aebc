/*
 * Fills a confirmation dialog that warns about another floor, putting the fragment's floorStr into
 * the tip text. Confirming first clicks the back view if it is showing, then relabels tvFloor3 for
 * floors 2, 3 or 4. It then sets lastNum to -1, calls setFloorShow and goneFloor, clears
 * showDialog and dismisses the dialog. Cancelling only clears showDialog and dismisses.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.view.View
import android.widget.TextView

import com.calvonex.smart.wl.m.R
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder

class FloorDialogListener(val fragment: MapFragment, val floor: Int) : ViewConvertListener() {
    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        val textView = holder.getView<TextView>(R.id.tvFloor)
        val string = fragment._mActivity.resources.getString(R.string.map_other_floor_tip)
        // floorStr fills both placeholders, so the tip resource needs two format arguments.
        val str = String.format(string, fragment.floorStr, fragment.floorStr)
        textView.text = str
        holder.getView<TextView>(R.id.tvSure).setOnClickListener {
            // Clicking the visible back view runs its own handler before the floor switch below.
            if (fragment.view!!.findViewById<View>(R.id.vvBack).visibility == View.VISIBLE) {
                fragment.view!!.findViewById<View>(R.id.vvBack).performClick()
            }
            // Any floor other than 2, 3 or 4 leaves the tvFloor3 label unchanged but still runs
            // the reset steps below.
            when (floor) {
                2 -> {
                    fragment.view!!.findViewById<TextView>(R.id.tvFloor3).text = "2F"
                }
                3 -> {
                    fragment.view!!.findViewById<TextView>(R.id.tvFloor3).text = "3F"
                }
                4 -> {
                    fragment.view!!.findViewById<TextView>(R.id.tvFloor3).text = "4F"
                }
            }
            fragment.lastNum = -1
            fragment.setFloorShow()
            fragment.goneFloor()
            fragment.showDialog = false
            dialog.dismiss()

        }
        holder.getView<TextView>(R.id.tvCancle).setOnClickListener {

            // Cancel leaves the floor label and lastNum as they were.
            fragment.showDialog = false
            dialog.dismiss()

        }
    }
}
