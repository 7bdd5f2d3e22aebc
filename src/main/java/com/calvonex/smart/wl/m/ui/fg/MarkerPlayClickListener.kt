/*
 * Handles the same five cases as the list-row handler, based on whether the player is playing and
 * on its current track id, where -1 means none. It does not rebind any list row. Instead it clears
 * selectionPosition, so no row is marked as the owner of the track. The tip views are found in the
 * fragment's view, which must not be null.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.bean.Exhibit

// Plays or pauses the audio of a marker's card and updates the "now playing" tip.
internal class MarkerPlayClickListener : View.OnClickListener {

    private val fragment: MapFragment
    private val nowEx: Exhibit

    constructor(nowEx: Exhibit, fragment: MapFragment) {
        this.nowEx = nowEx
        this.fragment = fragment
    }

    override fun onClick(v: View?) {
        // The value -1 here means the track is now owned by the marker card and not by a list row.
        fragment.selectionPosition = -1
        if (HDExoPlayer.isPlaying()) {
            // Another exhibit is playing, so this one replaces it. If this exhibit is the one
            // playing, the else branch pauses it.
            if (HDExoPlayer.getCurrentTrackId() != nowEx.exhibit_id) {
                fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).text = String.format(fragment._mActivity!!.resources.getString(R.string.map_now_play), nowEx.exhibit_name)
                fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).visibility = View.VISIBLE
                fragment.view!!.findViewById<ImageView>(R.id.ivGif).visibility = View.VISIBLE
                (v as ImageView).setImageResource(R.mipmap.ic_list_pause)
                fragment.view!!.findViewById<FrameLayout>(R.id.flTip).visibility = View.VISIBLE
                // The id is stored before prepare, so the next click on this card sees this
                // exhibit as current.
                HDExoPlayer.setCurrentTrackId(nowEx.exhibit_id)
                HDExoPlayer.prepare(MusicTrack(nowEx.exhibit_id, nowEx.exhibit_name, nowEx.audio, R.drawable.def_placeholder, true), true)
            } else {
                (v as ImageView).setImageResource(R.mipmap.ic_list_play)
                HDExoPlayer.pause()
            }
        } else {
            // A paused player that still holds a track id either resumes it or swaps to this
            // exhibit.
            if (HDExoPlayer.getCurrentTrackId() != -1) {
                if (HDExoPlayer.getCurrentTrackId() != nowEx.exhibit_id) {
                    HDExoPlayer.setCurrentTrackId(nowEx.exhibit_id)
                    HDExoPlayer.prepare(MusicTrack(nowEx.exhibit_id, nowEx.exhibit_name, nowEx.audio, R.drawable.def_placeholder, true), true)
                } else {
                    // The same exhibit was paused, so it resumes from where it stopped.
                    HDExoPlayer.play()
                }
            } else {
                HDExoPlayer.setCurrentTrackId(nowEx.exhibit_id)
                HDExoPlayer.prepare(MusicTrack(nowEx.exhibit_id, nowEx.exhibit_name, nowEx.audio, R.drawable.def_placeholder, true), true)
            }
            // Every case that starts or resumes playback shows the tip and the pause icon.
            fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).text = String.format(fragment._mActivity!!.resources.getString(R.string.map_now_play), nowEx.exhibit_name)
            fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).visibility = View.VISIBLE
            fragment.view!!.findViewById<ImageView>(R.id.ivGif).visibility = View.VISIBLE
            fragment.view!!.findViewById<FrameLayout>(R.id.flTip).visibility = View.VISIBLE
            (v as ImageView).setImageResource(R.mipmap.ic_list_pause)
        }
    }
}
