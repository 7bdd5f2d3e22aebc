/*
 * Picks one of five cases from the player's playing state and its current track id, where -1
 * stands for no track chosen yet. The fragment's selectionPosition holds the list row that owns
 * the current track, and the tip views sit in the fragment's view. When another exhibit takes
 * over, the old row is rebound before selectionPosition is moved to this holder's position.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.bean.Exhibit

// Plays or pauses the audio of a list item and updates the "now playing" tip.
internal class MapExhibitClickListener : View.OnClickListener {

    /**
     * Gives access to both the fragment and the adapter's notifyItemChanged.
     */
    private val adapter: MapFragment.MapExhibitAdapter
    private val item: Exhibit
    /**
     * The position of this holder becomes the fragment's selectionPosition.
     */
    private val helper: BaseViewHolder

    constructor(adapter: MapFragment.MapExhibitAdapter, item: Exhibit, helper: BaseViewHolder) {
        this.adapter = adapter
        this.item = item
        this.helper = helper
    }

    override fun onClick(v: View?) {
        if (HDExoPlayer.isPlaying()) {
            // For example, if track 5 is playing and this item is 7, the old row is rebound, this
            // row is selected and track 7 is prepared. If this item is 5, the else branch pauses
            // it.
            if (HDExoPlayer.getCurrentTrackId() != item.exhibit_id) {
                // This must run before selectionPosition is reassigned, or the old row's position
                // is lost.
                adapter.notifyItemChanged(adapter.fragment.selectionPosition)
                adapter.fragment.selectionPosition = helper.getPosition()
                (v as ImageView).setImageResource(R.mipmap.ic_map_pause)
                adapter.fragment.view!!.findViewById<FrameLayout>(R.id.flTip).visibility = View.VISIBLE
                adapter.fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).text = String.format(adapter.fragment._mActivity!!.resources.getString(R.string.map_now_play), item.exhibit_name)
                adapter.fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).visibility = View.VISIBLE
                adapter.fragment.view!!.findViewById<ImageView>(R.id.ivGif).visibility = View.VISIBLE
                // The id is set before prepare, so later clicks compare against this exhibit.
                HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                HDExoPlayer.prepare(MusicTrack(item.exhibit_id, item.exhibit_name, item.audio, R.drawable.def_placeholder, true), true)
            } else {
                (v as ImageView).setImageResource(R.mipmap.ic_map_play)
                HDExoPlayer.pause()
            }
        } else {
            // A paused or stopped player that still holds a track id goes through the inner check.
            // An id of -1 means there is no earlier row to rebind.
            if (HDExoPlayer.getCurrentTrackId() != -1) {
                if (HDExoPlayer.getCurrentTrackId() != item.exhibit_id) {
                    adapter.notifyItemChanged(adapter.fragment.selectionPosition)
                    adapter.fragment.selectionPosition = helper.getPosition()
                    HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                    HDExoPlayer.prepare(MusicTrack(item.exhibit_id, item.exhibit_name, item.audio, R.drawable.def_placeholder, true), true)
                } else {
                    // The same exhibit was paused, so playback resumes without preparing it again.
                    HDExoPlayer.play()
                }
            } else {
                adapter.fragment.selectionPosition = helper.getPosition()
                HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                HDExoPlayer.prepare(MusicTrack(item.exhibit_id, item.exhibit_name, item.audio, R.drawable.def_placeholder, true), true)
            }
            // All three cases that start or resume playback share these tip updates and the pause
            // icon.
            adapter.fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).text = String.format(adapter.fragment._mActivity!!.resources.getString(R.string.map_now_play), item.exhibit_name)
            adapter.fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).visibility = View.VISIBLE
            adapter.fragment.view!!.findViewById<ImageView>(R.id.ivGif).visibility = View.VISIBLE
            adapter.fragment.view!!.findViewById<FrameLayout>(R.id.flTip).visibility = View.VISIBLE
            (v as ImageView).setImageResource(R.mipmap.ic_map_pause)
        }
    }
}
