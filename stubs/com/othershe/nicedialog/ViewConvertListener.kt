// Stand-in for com.othershe.nicedialog.ViewConvertListener (NiceDialog library): written from this app's calls.
package com.othershe.nicedialog

abstract class ViewConvertListener {
    abstract fun convertView(holder: ViewHolder, dialog: BaseNiceDialog)
}
