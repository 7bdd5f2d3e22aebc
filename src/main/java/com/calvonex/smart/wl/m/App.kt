/*
 * Sets up the preference libraries and the player with the application context at process start,
 * before any screen runs.
 */
package com.calvonex.smart.wl.m

import android.app.Application

import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.zwf.okpreference.PreferenceHolder
import com.chibatching.kotpref.Kotpref

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Kotpref.init(this)
        PreferenceHolder.setContext(this)
        HDExoPlayer.init(this)
    }
}
