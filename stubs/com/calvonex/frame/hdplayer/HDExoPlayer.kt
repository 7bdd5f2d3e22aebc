// Stand-in for the maker's audio player library (HDExoPlayer): written from this app's calls.
package com.calvonex.frame.hdplayer

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.calvonex.frame.hdplayer.model.MusicTrack

object HDExoPlayer {
    private lateinit var context: Context
    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var prepared = false
    private var playing = false
    private var bufferedPercent = 0
    private var currentTrackId = -1
    private val ticker = object : Runnable {
        override fun run() {
            if (!playing) return
            sendProgress()
            handler.postDelayed(this, 500)
        }
    }

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun prepare(track: MusicTrack, playWhenReady: Boolean) {
        handler.removeCallbacks(ticker)
        player?.release()
        prepared = false
        bufferedPercent = 0
        playing = playWhenReady
        currentTrackId = track.id
        val p = MediaPlayer()
        player = p
        p.setOnPreparedListener {
            prepared = true
            if (playing) start()
        }
        p.setOnBufferingUpdateListener { _, percent -> bufferedPercent = percent }
        p.setOnCompletionListener {
            stopped()
            send("completed")
        }
        p.setOnErrorListener { _, _, _ ->
            fail()
            true
        }
        try {
            p.setDataSource(track.url)
            p.prepareAsync()
        } catch (e: Exception) {
            handler.post { if (player === p) fail() }
        }
    }

    fun play() {
        playing = true
        if (prepared) start()
    }

    fun pause() {
        if (prepared && player!!.isPlaying) player!!.pause()
        stopped()
        send("pause")
    }

    fun isPlaying(): Boolean = playing

    fun seekTo(ms: Long) {
        if (prepared) player!!.seekTo(ms.toInt())
    }

    fun getDuration(): Long = if (prepared) player!!.duration.toLong() else 0L

    fun getCurrentTrackId(): Int = currentTrackId

    fun setCurrentTrackId(id: Int) {
        currentTrackId = id
    }

    private fun start() {
        player!!.start()
        send("play")
        handler.removeCallbacks(ticker)
        handler.post(ticker)
    }

    private fun stopped() {
        playing = false
        handler.removeCallbacks(ticker)
    }

    private fun fail() {
        stopped()
        prepared = false
        send("error")
    }

    private fun sendProgress() {
        val p = player!!
        val duration = p.duration.toLong()
        val position = p.currentPosition.toLong()
        send("changed", Intent().putExtra("duration", duration).putExtra("position", position)
                .putExtra("bufferedPosition", maxOf(position, duration * bufferedPercent / 100)))
    }

    private fun send(event: String, intent: Intent = Intent()) {
        context.sendBroadcast(intent.setAction("com.calvonex.player.listener.$event").setPackage(context.packageName))
    }
}
