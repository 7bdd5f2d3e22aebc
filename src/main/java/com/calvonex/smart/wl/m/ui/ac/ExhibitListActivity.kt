/*
 * Shows the exhibits of one exhibition in a two-column grid and reloads the list from the server
 * each time the screen resumes. Tapping an item opens DetailActivity for that exhibit. A broadcast
 * receiver tracks the player's status actions: it is registered in initData and unregistered in
 * onDestroy. On an error it shows a toast. On completion it stops the track and redraws the grid.
 * On play it records a visit for the current track. When the screen is destroyed, a track that is
 * still playing is paused and its id is reset to -1.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v7.widget.GridLayoutManager

import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.bean.ExhibitBean
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.wl.m.ui.adapter.ExhibitAdapter
import com.calvonex.smart.wl.m.util.UserConfig

import kotlinx.android.synthetic.main.activity_exhibit_list.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ExhibitListActivity : BaseActivity() {

    /**
     * Created on first access and shared by getData and the receiver's completed branch.
     */
    internal val adapter by lazy { ExhibitAdapter() }
    /**
     * Set by initPlaybackStatus; onDestroy reads it, and reading a lateinit that was never set
     * throws.
     */
    private lateinit var mPlaybackStatus: PlaybackStatus//播放状态广播接收器

    override fun initData() {
        ivLeft.setOnClickListener {
            finish()
        }
        tvTitle.text = resources.getString(R.string.main_ex)

        //设置布局管理器
        val manager = GridLayoutManager(this, 2)
        rv.layoutManager = manager
        //设置适配器
        rv.adapter = adapter

        initPlaybackStatus()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, not only once at creation.
        getData()
    }

    private fun getData() {
        val back = object : OnResultCallBack<List<ExhibitBean>> {
            override fun onSuccess(t: List<ExhibitBean>) {
                adapter.setNewData(t)
                // The listener is set again on each success and captures this response's list, so
                // position indexes the latest data.
                adapter.setOnItemClickListener { _, _, position ->
                    startActivity<DetailActivity>("EXHIBIT_ID" to t[position].exhibit_id)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                // Messages with this prefix are replaced by the localized no-network text, and all
                // others are shown as they are.
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else {
                    toast(errorMsg)
                }
            }
        }
        // The exhibition id comes from the EXHIBITION extra and is 0 when the extra is absent.
        HttpManager.exhibitList(HttpSubscriber(back, lifecycle), intent.getIntExtra("EXHIBITION", 0))
    }

    /**
     * 初始化播放状态广播接收器
     */
    private fun initPlaybackStatus() {
        val filter = IntentFilter().apply {
            addAction("com.calvonex.player.listener.changed")
            addAction("com.calvonex.player.listener.buffering")
            addAction("com.calvonex.player.listener.error")
            addAction("com.calvonex.player.listener.completed")
            addAction("com.calvonex.player.listener.play")
            addAction("com.calvonex.player.listener.pause")
        }
        mPlaybackStatus = PlaybackStatus()
        // Registered on the activity itself and paired with unregisterReceiver in onDestroy.
        registerReceiver(mPlaybackStatus, filter)
    }

    /**
     * 添加参观记录
     */
    private fun addVisit(exhibit_id: Int) {
        // Guests send no request at all.
        if (!UserConfig.isLogin()) {
            return
        }
        // The result is ignored, so a failed visit record stays silent.
        val back = object : OnResultCallBack<Int> {
            override fun onSuccess(t: Int) {
            }

            override fun onError(code: Int, errorMsg: String) {

            }
        }
        HttpManager.visitExhibit(HttpSubscriber(back, lifecycle), exhibit_id)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mPlaybackStatus)
        // Playback is left alone when nothing is playing; otherwise the track is cleared to -1,
        // the same as on completion.
        if (HDExoPlayer.isPlaying()) {
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
        }
    }

    override fun getLayoutId() = R.layout.activity_exhibit_list

    inner class PlaybackStatus : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The changed, buffering and pause actions are received but do nothing.
            when (intent.action) {
                "com.calvonex.player.listener.error" -> {
                    toast(getString(R.string.play_fail))
                }

                "com.calvonex.player.listener.completed" -> {
                    HDExoPlayer.pause()
                    HDExoPlayer.setCurrentTrackId(-1)
                    // Redraws every item after the player state has been reset.
                    adapter.notifyDataSetChanged()
                }

                "com.calvonex.player.listener.changed" -> {

                }
                "com.calvonex.player.listener.buffering" -> {

                }
                "com.calvonex.player.listener.play" -> {
                    // The current track id is sent as the exhibit id.
                    addVisit(HDExoPlayer.getCurrentTrackId())
                }

                "com.calvonex.player.listener.pause" -> {

                }
            }
        }
    }
}
