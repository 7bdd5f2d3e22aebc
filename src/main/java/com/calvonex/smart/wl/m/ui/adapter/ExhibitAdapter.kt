/*
 * Binds ExhibitBean rows with a cover, name, view and like counts, and an inline play button tied
 * to the shared HDExoPlayer. Each bind sets the button icon from the player's playing state and
 * current track id. A click starts, resumes or pauses the audio. It then stores the row in the
 * package-level selectionPosition so the previously active row can be redrawn with a play icon.
 */
package com.calvonex.smart.wl.m.ui.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.smart.dbls.m.util.GlideApp
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.bean.ExhibitBean

class ExhibitAdapter : BaseQuickAdapter<ExhibitBean, BaseViewHolder>(R.layout.item_rv_exhibit) {
    override fun convert(helper: BaseViewHolder, item: ExhibitBean) {
        val ivTop = helper.getView<ImageView>(R.id.ivTop)
        GlideApp.with(mContext).load(item.exhibit_list_app).placeholder(R.mipmap.ic_default_banner).error(R.mipmap.ic_default_banner).centerCrop().into(ivTop)
        helper.setText(R.id.tvTitle, item.exhibit_name)
        helper.setText(R.id.tvLook, item.look_num.toString())
        helper.setText(R.id.tvZan, item.like_num.toString())
        // Rows with no audio hide the button. Holders are recycled, so the VISIBLE branch is
        // needed to show it again.
        if (item.audio.isEmpty()) {
            helper.getView<ImageView>(R.id.ivListPlay).visibility=View.GONE
        }else{
            helper.getView<ImageView>(R.id.ivListPlay).visibility=View.VISIBLE
        }

        //已开始播放并且是该音频则显示暂停
        if (HDExoPlayer.isPlaying()&&HDExoPlayer.getCurrentTrackId() == item.exhibit_id) {
            helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_pause)
        } else {
            helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_play)
        }
        helper.getView<ImageView>(R.id.ivListPlay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (HDExoPlayer.isPlaying()) {
                    // A tap on another row while audio plays redraws the old row, then loads and
                    // starts this row's audio.
                    if (HDExoPlayer.getCurrentTrackId() != item.exhibit_id) {

                        //刷新原来播放的数据隐藏暂停button
                        notifyItemChanged(selectionPosition)
                        selectionPosition = helper.position

                        //设置当前音频id
                        HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                        //播放数据
                        HDExoPlayer.prepare(MusicTrack(item.exhibit_id, item.exhibit_name, item.audio, R.drawable.def_placeholder, true), true)
                        //显示当前显示button
                        helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_pause)
                    } else {
                        // A tap on the playing row pauses it and keeps the track id, so a later
                        // tap resumes through play().
                        HDExoPlayer.pause()
                        helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_play)

                    }
                } else {
                    // If the player holds an id other than -1, tapping that same row resumes it
                    // and any other row loads its own audio. With -1 the audio is always loaded.
                    if (HDExoPlayer.getCurrentTrackId() != -1) {
                        if (HDExoPlayer.getCurrentTrackId() != item.exhibit_id) {
                            HDExoPlayer.prepare(MusicTrack(item.exhibit_id, item.exhibit_name, item.audio, R.drawable.def_placeholder, true), true)

                        } else {
                            HDExoPlayer.play()
                        }
                    } else {
                        HDExoPlayer.prepare(MusicTrack(item.exhibit_id, item.exhibit_name, item.audio, R.drawable.def_placeholder, true), true)

                    }

                    // Every tap while paused ends with this row stored as selected and current, so
                    // later rebinds pick the right icon.
                    notifyItemChanged(selectionPosition)
                    selectionPosition = helper.position
                    HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                    helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_pause)
                }
            }

        })
    }
}
