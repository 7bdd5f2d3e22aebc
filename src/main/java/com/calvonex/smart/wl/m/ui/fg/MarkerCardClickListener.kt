/*
 * Handles a click on a map marker by bringing the marker view to the front, calling the fragment's
 * hintCard and then showing this marker's card. The card's play icon shows pause only while this
 * exhibit's track is playing. A click listener is then set on the card that opens the detail
 * screen for the exhibit.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.bean.Exhibit
import com.calvonex.smart.wl.m.ui.ac.DetailActivity

import org.jetbrains.anko.startActivity

internal class MarkerCardClickListener : View.OnClickListener {

    private val ivCardPlay: ImageView
    private val nowEx: Exhibit
    private val llCard: LinearLayout
    private val fragment: MapFragment
    private val markerView: View

    constructor(
        markerView: View,
        llCard: LinearLayout,
        nowEx: Exhibit,
        ivCardPlay: ImageView,
        fragment: MapFragment
    ) {
        this.markerView = markerView
        this.llCard = llCard
        this.nowEx = nowEx
        this.ivCardPlay = ivCardPlay
        this.fragment = fragment
    }

    override fun onClick(v: View?) {
        // Draws this marker above any sibling views that overlap it.
        markerView.bringToFront()
        // Called before the card is made visible.
        fragment.hintCard()
        llCard.visibility = View.VISIBLE
        if (HDExoPlayer.isPlaying()) {
            if (nowEx.exhibit_id == HDExoPlayer.getCurrentTrackId()) {
                ivCardPlay.setImageResource(R.mipmap.ic_list_pause)
            } else {
                ivCardPlay.setImageResource(R.mipmap.ic_list_play)
            }
        } else {
            ivCardPlay.setImageResource(R.mipmap.ic_list_play)
        }
        // A new listener replaces the old one on every marker click, so the card always opens the
        // most recently clicked exhibit.
        llCard.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // The flag is set before the activity starts. DetailActivity receives the id under
                // the key EXHIBIT_ID.
                fragment.isToDetail = true
                fragment._mActivity!!.startActivity<DetailActivity>("EXHIBIT_ID" to nowEx.exhibit_id)
            }
        })
    }
}
