// Stand-in for com.othershe.nicedialog.NiceDialog (NiceDialog library): written from this app's calls.
package com.othershe.nicedialog

class NiceDialog : BaseNiceDialog() {
    companion object {
        fun init(): NiceDialog = NiceDialog()
    }
}
