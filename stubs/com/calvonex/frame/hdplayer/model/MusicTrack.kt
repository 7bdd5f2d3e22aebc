// Stand-in for the maker's audio player library (track model): written from this app's calls.
package com.calvonex.frame.hdplayer.model

class MusicTrack(val id: Int, title: String, val url: String, placeholder: Int, flag: Boolean)
