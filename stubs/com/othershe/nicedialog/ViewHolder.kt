// Stand-in for com.othershe.nicedialog.ViewHolder (NiceDialog library): written from this app's calls.
package com.othershe.nicedialog

import android.view.View

class ViewHolder(private val convertView: View) {
    fun <T : View> getView(viewId: Int): T = convertView.findViewById<T>(viewId)!!
}
