// Stand-in for com.othershe.nicedialog.ViewConvertListener (NiceDialog library): written from this
// app's calls; the dialog keeps it in a field instead of parcelling it.
package com.othershe.nicedialog

abstract class ViewConvertListener {
    abstract fun convertView(holder: ViewHolder, dialog: BaseNiceDialog)
}
