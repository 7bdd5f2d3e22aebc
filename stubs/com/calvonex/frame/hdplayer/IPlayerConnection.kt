// Stand-in for the maker's audio player library (activity connection): written from this app's calls.
package com.calvonex.frame.hdplayer

interface IPlayerConnection {
    fun getPlayerDelegate(): PlayerConnectionDelegate
}
