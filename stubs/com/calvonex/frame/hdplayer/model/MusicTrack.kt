// Stand-in for the maker's audio player library (track model): written from this app's calls.
package com.calvonex.frame.hdplayer.model

data class MusicTrack(val id: Int, val title: String, val url: String, val placeholder: Int, val flag: Boolean)
