// Stand-in for the maker's audio player library (activity connection): written from this app's calls.
package com.calvonex.frame.hdplayer

import android.app.Activity
import android.os.Bundle

class PlayerConnectionDelegate(activity: Activity) {
    fun onCreate(savedInstanceState: Bundle?) {}

    fun onDestroy() {}
}
