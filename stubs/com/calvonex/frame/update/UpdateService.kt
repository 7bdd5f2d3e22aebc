// Stand-in for the maker's app update library: written from this app's calls; no update server.
package com.calvonex.frame.update

import android.content.Context
import android.widget.Toast

class UpdateService {
    class Builder private constructor() {
        private var tipContent = ""

        fun showToast(show: Boolean): Builder = this

        fun setTipContent(tip: String): Builder = apply { tipContent = tip }

        fun build(context: Context) {
            Toast.makeText(context, tipContent, Toast.LENGTH_SHORT).show()
        }

        companion object {
            fun create(appKey: String, appSecret: String, channel: String, versionCode: Int, deviceId: String) = Builder()
        }
    }
}
