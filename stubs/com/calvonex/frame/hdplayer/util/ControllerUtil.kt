// Stand-in for the maker's audio player library (controller helpers): written from this app's calls.
package com.calvonex.frame.hdplayer.util

object ControllerUtil {
    fun progressBarValue(duration: Long, position: Long): Int =
            if (duration > 0) (position * 1000 / duration).toInt() else 0

    fun stringForTime(timeMs: Long): String {
        val total = timeMs / 1000
        val h = total / 3600
        val m = total / 60 % 60
        val s = total % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }
}
