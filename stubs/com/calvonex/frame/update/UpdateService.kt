// Stand-in for the maker's app update library: written from this app's calls; there is no update
// server, so a check always finds no newer version and shows the tip when asked to.
package com.calvonex.frame.update

import android.content.Context
import android.widget.Toast

class UpdateService {
    class Builder private constructor(val appKey: String, val appSecret: String, val channel: String,
                                      val versionCode: Int, val deviceId: String) {
        private var showToast = false
        private var tipContent = ""

        fun showToast(show: Boolean): Builder = apply { showToast = show }

        fun setTipContent(tip: String): Builder = apply { tipContent = tip }

        fun build(context: Context) {
            if (showToast) Toast.makeText(context, tipContent, Toast.LENGTH_SHORT).show()
        }

        companion object {
            fun create(appKey: String, appSecret: String, channel: String, versionCode: Int, deviceId: String) =
                    Builder(appKey, appSecret, channel, versionCode, deviceId)
        }
    }
}
