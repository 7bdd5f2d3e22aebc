/*
 * Shows one exhibit's detail screen. It fetches the exhibit by the id passed in the intent, then
 * fills the text, web content, image banner, like and collect icons, share action and audio
 * controls. Playback lives in the shared HDExoPlayer: this screen only sends it commands and
 * learns its state from broadcasts handled by PlaybackStatus, which move the seek bar, time labels
 * and play icon. getData runs at the end of initData and again on every resume, so its click
 * listeners and share content are rebuilt on each load. The broadcast receiver and phone listener
 * are registered in initData and released in onDestroy.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar

import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.frame.hdplayer.util.ControllerUtil
import com.calvonex.smart.dbls.m.util.GlideApp
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.bean.Exhibit
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.wl.m.ui.fg.ShareFragment
import com.calvonex.smart.wl.m.util.BitmapUtil
import com.calvonex.smart.wl.m.util.Callback
import com.calvonex.smart.wl.m.util.UserConfig
import com.calvonex.zwf.sharelogin.IShareListener
import com.calvonex.zwf.sharelogin.ShareLoginClient
import com.calvonex.zwf.sharelogin.content.ShareContent
import com.squareup.picasso.Picasso
import com.youth.banner.BannerConfig
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import kotlinx.android.synthetic.main.activity_detail.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class DetailActivity : BaseActivity() {
    /**
     * Assigned only inside getData's success handler, which is also where the share button gets
     * its click listener, so doShare cannot run before it is set. It is replaced a second time
     * when the thumbnail download finishes.
     */
    lateinit var mShareContent: ShareContent
    /**
     * The value 1 means liked or collected and any other value means not. These flags are loaded
     * from the server and then flipped locally by doLike after each successful request.
     */
    var is_like: Int = 0
    var is_collection: Int = 0
    var exhibit_id: Int = 0
    private var mPlaybackStatus: PlaybackStatus? = null
    /**
     * True while the user's finger holds the seek bar, so incoming progress broadcasts do not move
     * the thumb under it.
     */
    private var dragging: Boolean = false
    /**
     * A fresh dialog is created on each tap of the share button.
     */
    lateinit var shareDialog: ShareFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_detail
    }

    override fun initData() {

        ivLeft.setOnClickListener { finish() }
        tvTitle.text = resources.getString(R.string.detail)
        ivRight.setImageResource(R.mipmap.ic_common_share)
        // Falls back to 0 when the extra is missing. addVisit and both requests send this value,
        // so it must be set before they run.
        exhibit_id = intent.getIntExtra("EXHIBIT_ID", 0)
        addVisit()
        // If the player holds another exhibit's track, it is paused and its id reset to -1.
        // ivPlay's handler reads -1 as nothing prepared and prepares this exhibit's audio on the
        // next play tap.
        if (intent.getIntExtra("EXHIBIT_ID", 0) != HDExoPlayer.getCurrentTrackId()) {
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
        }
        // Progress is kept in thousandths of the duration. onStopTrackingTouch and
        // ControllerUtil.progressBarValue both work against this 0..1000 range.
        seekbar.max = 1000

        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                dragging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                dragging = false
                // For example, progress 250 on a 200000 ms track seeks to 250 * 200000 / 1000 =
                // 50000 ms. The multiply comes before the divide so precision is not lost to
                // integer division.
                HDExoPlayer.seekTo(seekbar.progress
                        * HDExoPlayer.getDuration() / 1000)
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

        })

        initPlaybackStatus()
        registerPhoneStateListener()
        // The icon is set from the player's current state here because broadcasts only arrive when
        // the state changes.
        if (HDExoPlayer.isPlaying()) {
            ivPlay.setImageResource(R.mipmap.ic_detail_pause)
        } else
            ivPlay.setImageResource(R.mipmap.ic_detail_play)
        getData()
    }


    override fun onResume() {
        super.onResume()
        // Refetches whenever the screen returns to the foreground, for example after LoginActivity
        // opened from the like button, so the like count and flags are reloaded.
        getData()
    }

    private fun getData() {
        // Paired with dismissLoading in both the success and the error callback.
        showLoading()
        HttpManager.exhibitInfo(HttpSubscriber(object : OnResultCallBack<Exhibit> {
            override fun onSuccess(t: Exhibit) {
                dismissLoading()
                tvName.text = t.exhibit_name
                tvDes.text = t.desc
                tvDetail.loadUrl(t.content_url)

                // datas is the same list object the banner and ImgActivity are given, so it is
                // cleared and refilled in place rather than replaced.
                datas.clear()
                datas.addAll(t.exhibit_imgs)
                // The counter shows only when there is more than one image. It starts at "1/N" and
                // onPageSelected keeps it current afterwards.
                if (datas.size > 1) {
                    tvBanner.text = "1" + "/" + datas.size.toString()
                    tvBanner.visibility = View.VISIBLE
                } else {
                    tvBanner.visibility = View.GONE
                }
                initBanner()

                mBitmap = (ContextCompat.getDrawable(this@DetailActivity, R.mipmap.ic_launcher) as BitmapDrawable).bitmap
                mThumbBmpBytes = BitmapUtil.bitmap2ByteArray(mBitmap)!!
                // Until the first image has loaded, or if it fails, the app icon is the thumbnail.
                mShareContent = ShareContent(t.exhibit_name, t.exhibit_name, t.share_url, t.exhibit_imgs.firstOrNull() ?: "", mThumbBmpBytes)
                // Picasso's get() blocks while downloading, so it runs off the main thread. The
                // finished share content is swapped in on the UI thread.
                doAsync {
                    val mThumbBmp = Picasso.with(this@DetailActivity).load(t.exhibit_imgs[0]).get()
                    uiThread {
                        mShareContent = ShareContent(t.exhibit_name, t.exhibit_name, t.share_url, t.exhibit_imgs[0], BitmapUtil.bitmap2ByteArray(mThumbBmp)!!)
                    }
                }
                ivRight.setOnClickListener {
                    val callback = object : Callback<String> {
                        // s[0] is the platform code that share maps, "1" through "5".
                        override fun call(s: Array<out String>) {
                            share(s[0])
                        }
                    }
                    shareDialog = ShareFragment(callback)
                    shareDialog.show(supportFragmentManager, "shareDialog")
                }

                // tvLike holds the count as text, and doLike later parses it back into an Int to
                // change it by one.
                tvLike.text = t.like_num.toString()
                is_like = t.is_like
                is_collection = t.is_collection

                // The player bar and its divider are shown only when the exhibit has an audio URL.
                if (t.audio.isEmpty()) {
                    rlPlayer.visibility = View.GONE
                    vPlayer.visibility = View.GONE
                } else {
                    rlPlayer.visibility = View.VISIBLE
                    vPlayer.visibility = View.VISIBLE
                }

                if (is_like == 1)
                    ivLike.setImageResource(R.mipmap.ic_detail_liked)
                else ivLike.setImageResource(R.mipmap.ic_detail_like)
                if (is_collection == 1)
                    ivCollect.setImageResource(R.mipmap.ic_detail_collected)
                else ivCollect.setImageResource(R.mipmap.ic_detail_collect)
                // Type 1 is sent for like and type 2 for collect. Users who are not logged in are
                // sent to LoginActivity instead.
                ivLike.setOnClickListener {
                    if (UserConfig.isLogin()) {
                        doLike(1)
                    } else {
                        startActivity<LoginActivity>()
                    }
                }
                ivCollect.setOnClickListener {
                    if (UserConfig.isLogin()) {
                        doLike(2)
                    } else {
                        startActivity<LoginActivity>()
                    }
                }
                // The icon is not changed here. It changes when the player's play or pause
                // broadcast arrives.
                ivPlay.setOnClickListener {
                    if (HDExoPlayer.isPlaying()) {
                        HDExoPlayer.pause()
                    } else {
                        // -1 means no track is prepared, so this exhibit's audio is loaded first.
                        // When the current id already matches this exhibit, play resumes the
                        // existing track.
                        if (HDExoPlayer.getCurrentTrackId() == -1) {
                            HDExoPlayer.prepare(MusicTrack(t.exhibit_id, t.exhibit_name, t.audio, R.drawable.def_placeholder, true), true)
                        }
                        HDExoPlayer.play()
                    }
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                dismissLoading()
                // Errors whose message begins with this prefix show the app's own no-network text.
                // All other errors show the server message as it is.
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else toast(errorMsg)
            }
        }, lifecycle), exhibit_id)
    }

    /**
     * Loads each banner image with Glide and shows the default picture while it loads.
     */
    private class BannerImageLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            GlideApp.with(context).load(path).placeholder(R.mipmap.ic_default_zx).into(imageView)
        }
    }

    /**
     * The Int result is not read. On success the local flag is toggled from its current value. For
     * example, a liked exhibit showing "12" becomes unliked showing "11".
     */
    fun doLike(type: Int) {
        HttpManager.doLike(HttpSubscriber(object : OnResultCallBack<Int> {
            override fun onSuccess(t: Int) {
                if (type == 1) {
                    if (is_like == 1) {
                        toast(R.string.detail_no_zan)
                        ivLike.setImageResource(R.mipmap.ic_detail_like)
                        is_like = 0
                        tvLike.text = (tvLike.text.toString().toInt() - 1).toString()
                    } else {
                        toast(R.string.detail_zan)
                        ivLike.setImageResource(R.mipmap.ic_detail_liked)
                        is_like = 1
                        tvLike.text = (tvLike.text.toString().toInt() + 1).toString()
                    }
                } else {
                    if (is_collection == 1) {
                        toast(R.string.detail_no_collect)
                        ivCollect.setImageResource(R.mipmap.ic_detail_collect)
                        is_collection = 0
                    } else {
                        toast(R.string.detail_collect)
                        ivCollect.setImageResource(R.mipmap.ic_detail_collected)
                        is_collection = 1

                    }
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else toast(errorMsg)

            }
        }, lifecycle), exhibit_id, type)
    }

    /**
     * Maps the dialog's code to a platform key and checks that the matching client is installed.
     * Codes 3 and 4 share one install check, and any code outside "1".."5" does nothing.
     */
    fun share(type: String) {
        when (type) {
            "1" -> {
                if (ShareLoginClient.isQQInstalled(this)) {
                    doShare("QQ_ZONE")
                } else {
                    toast(getString(R.string.uninstalled_app))
                }
            }
            "2" -> {
                if (ShareLoginClient.isWBInstalled(this)) {
                    doShare("WEIBO_TIME_LINE")
                } else {
                    toast(getString(R.string.uninstalled_app))
                }
            }
            "3" -> {
                if (ShareLoginClient.isWXInstalled(this)) {
                    doShare("WEIXIN_FRIEND_ZONE")
                } else {
                    toast(getString(R.string.uninstalled_app))
                }
            }
            "4" -> {
                if (ShareLoginClient.isWXInstalled(this)) {
                    doShare("WEIXIN_FRIEND")
                } else {
                    toast(getString(R.string.uninstalled_app))
                }
            }
            "5" -> {
                if (ShareLoginClient.isQQInstalled(this)) {
                    doShare("QQ_FRIEND")
                } else {
                    toast(getString(R.string.uninstalled_app))
                }
            }


        }
    }

    /**
     * Sends the current mShareContent, which holds either the app-icon thumbnail or the downloaded
     * one, depending on whether the download has finished.
     */
    private fun doShare(platform: String) {
        ShareLoginClient.share(this, platform, mShareContent, object : IShareListener {
            override fun onSuccess() {
                toast("share success")
            }

            override fun onCancel() {
                toast("share cancel")
            }

            override fun onError(msg: String?) {
                toast("share error")
            }
        })
    }

    lateinit var mBitmap: Bitmap
    lateinit var mThumbBmpBytes: ByteArray
    var datas = mutableListOf<String>()
    /**
     * Sizes the banner to the full screen width at a 5:4 ratio. For example, a width of 1080 px
     * gives a height of 1080 * 4 / 5 = 864 px, and the enclosing frame gets the same height.
     */
    fun initBanner() {
        val manager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val outMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(outMetrics)

        val width = outMetrics.widthPixels


        banner.layoutParams.width = width
        banner.layoutParams.height = width * 4 / 5
        flBanner.layoutParams.height = width * 4 / 5

        banner.setImageLoader(BannerImageLoader())
        banner.setImages(datas)
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR)
        banner.isAutoPlay(true)
        banner.setDelayTime(3500)
        // Tapping an image opens ImgActivity with the tapped index and the full URL list.
        banner.setOnBannerListener(OnBannerListener { position ->
            startActivity<ImgActivity>(ImgActivity.POS to position, ImgActivity.URLS to datas)
        })
        banner.start()
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageSelected(p0: Int) {
                // p0 is zero-based, so the second page shows "2/N".
                tvBanner.text = (p0 + 1).toString() + "/" + datas.size.toString()
            }

        })
    }


    /**
     * Listens for the player's six status actions. The receiver stays registered until onDestroy.
     */
    private fun initPlaybackStatus() {
        val filter = IntentFilter()
        filter.addAction("com.calvonex.player.listener.changed")
        filter.addAction("com.calvonex.player.listener.buffering")
        filter.addAction("com.calvonex.player.listener.error")
        filter.addAction("com.calvonex.player.listener.completed")
        filter.addAction("com.calvonex.player.listener.play")
        filter.addAction("com.calvonex.player.listener.pause")
        mPlaybackStatus = PlaybackStatus()
        registerReceiver(mPlaybackStatus, filter)
    }


    inner class PlaybackStatus : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "com.calvonex.player.listener.error") {
                toast(getString(R.string.play_fail))
            } else if (action == "com.calvonex.player.listener.completed") {
                // On completion the player is told to pause.
                HDExoPlayer.pause()
            } else if (action == "com.calvonex.player.listener.changed") {

                // duration, position and bufferedPosition are passed to ControllerUtil, which
                // turns them into a 0..1000 bar value and time text.
                val duration = intent.getExtras().getLong("duration")
                val position = intent.getExtras().getLong("position")
                val bufferedPosition = intent.getExtras().getLong("bufferedPosition")

                // While the user is dragging, all four views are left alone. onStopTrackingTouch
                // then seeks to the spot where the finger was released.
                if (!dragging) {
                    seekbar.progress = ControllerUtil.progressBarValue(duration, position)
                    seekbar.secondaryProgress = ControllerUtil.progressBarValue(duration, bufferedPosition)
                    tv_currenttime.text = ControllerUtil.stringForTime(position)
                    tv_totletime.text = ControllerUtil.stringForTime(duration)
                }
            } else if (action == "com.calvonex.player.listener.buffering") {
                // nothing to show while buffering
            } else if (action == "com.calvonex.player.listener.play") {
                ivPlay.setImageResource(R.mipmap.ic_detail_pause)
            } else if (action == "com.calvonex.player.listener.pause") {
                ivPlay.setImageResource(R.mipmap.ic_detail_play)
            }

        }
    }


    /**
     * Only a ringing call acts: it pauses the player if it is playing. Other call states are
     * ignored.
     */
    inner class CustomPhoneStateListener() : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)
            when (state) {
            //电话等候
                TelephonyManager.CALL_STATE_RINGING -> {
                    if (HDExoPlayer.isPlaying()) {
                        HDExoPlayer.pause()
                    }
                }
                else -> {
                }
            }

        }
    }

    /**
     * A single instance is kept so that onDestroy can unregister this same listener with
     * LISTEN_NONE.
     */
    private val phoneStateListener = CustomPhoneStateListener()

    private fun registerPhoneStateListener() {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        //设置电话状态监听
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    /**
     * Records a visit only for logged-in users. Both outcomes are ignored.
     */
    private fun addVisit() {
        if (!UserConfig.isLogin()) return
        HttpManager.visitExhibit(HttpSubscriber(object : OnResultCallBack<Int> {
            override fun onSuccess(t: Int) {

            }

            override fun onError(code: Int, errorMsg: String) {
            }
        }, lifecycle), exhibit_id)
    }

    /**
     * Releases the receiver and the phone listener. Playback is stopped and the track id reset
     * only when the intent's "from" extra is "first"; otherwise the audio keeps playing after this
     * screen closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mPlaybackStatus)
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        if (intent.getStringExtra("from") == "first") {
            if (HDExoPlayer.isPlaying()) {
                HDExoPlayer.pause()
                HDExoPlayer.setCurrentTrackId(-1)
            }
        }

    }
}
