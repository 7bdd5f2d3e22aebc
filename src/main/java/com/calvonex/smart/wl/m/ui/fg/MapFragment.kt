/*
 * Shows a zoomable, tiled museum floor map, places exhibit markers on it, and mirrors the audio
 * player's state in a bottom panel, a seek bar and per-marker play icons. initData registers the
 * playback receiver and requests the POIs; only when that succeeds are the map infos requested,
 * and toggleFloor needs both before it can build a TileView for a floor and call addMarker. The
 * shared state is nowFloor, mapView, allPoi, mapList and markerViews: each floor switch replaces
 * mapView, and every marker view is kept in markerViews so it can be removed or searched later.
 * Beacon numbers arrive through onNumChange while the fragment is visible, and they either zoom to
 * a marker on the current floor or ask to change floor.
 */
package com.calvonex.smart.wl.m.ui.fg

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.util.ControllerUtil
import com.calvonex.frame.tileview.bitmaploader.HttpBitmapProviderWithPicasso
import com.calvonex.library.ble.BleManager
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.observer.OnBleChangeListener
import com.calvonex.smart.dbls.m.base.BaseFragment
import com.calvonex.smart.dbls.m.util.GlideApp
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BASE_URL_MAP
import com.calvonex.smart.wl.m.bean.Exhibit
import com.calvonex.smart.wl.m.bean.ExhibitPOI
import com.calvonex.smart.wl.m.bean.MapInfo
import com.calvonex.smart.wl.m.bean.MapRoad
import com.calvonex.smart.wl.m.bean.MapService
import com.calvonex.smart.wl.m.factory.MyDefaultCalculateFactory
import com.calvonex.smart.wl.m.factory.MyDefaultConfigFactory
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.wl.m.ui.ac.DetailActivity
import com.calvonex.smart.wl.m.ui.ac.SearchActivity
import com.calvonex.smart.wl.m.util.UserConfig
import com.calvonex.smart.wl.m.util.Utils
import com.othershe.nicedialog.NiceDialog
import com.qozix.tileview.TileView
import com.qozix.tileview.widgets.ZoomPanLayout
import com.skybeacon.sdk.locate.SKYBeacon
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fragment_map.*
import kotlinx.android.synthetic.main.marker_layout_map.view.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Receives onNumChange only between onSupportVisible, which registers it with BleObserver, and
 * onSupportInvisible, which unregisters it.
 */
class MapFragment : BaseFragment(), OnBleChangeListener {
    var callOut: View? = null
    /**
     * True while the user holds the seek bar, so "changed" broadcasts do not move the thumb under
     * their finger.
     */
    private var dragging = false
    var isShowRoute = false
    /**
     * When true, onNumChange ignores every beacon number, and toggleFloor unchecks cbService and
     * removes the current markers.
     */
    var isShowService = false
    /**
     * Set when a list item opens DetailActivity, so that onSupportInvisible keeps the audio
     * playing; onSupportVisible then refreshes the play icons and clears it.
     */
    internal var isToDetail = false
    private var mPlaybackStatus: PlaybackStatus? = null
    internal var manager: BleManager? = null
    /**
     * Assigned only in toggleFloor, which builds a new TileView for each floor, so methods that
     * add markers or routes need a floor to have been shown first.
     */
    internal lateinit var mapView: TileView
    /**
     * A single view reused for every route load; mapRoadList inserts it into mapView at child
     * index 3.
     */
    lateinit var routeImg: ImageView
    var showDialog = false
    internal var showFloor = false
    /**
     * Each POI's floor is taken from exhibit[0].map_id, so POIs with an empty exhibit list are
     * never drawn or matched.
     */
    var allPoi: MutableList<ExhibitPOI> = ArrayList()
    /**
     * toggleFloor uses the first entry whose map_id equals the requested floor for the map's width
     * and height.
     */
    internal var mapList: MutableList<MapInfo> = ArrayList()
    /**
     * -1 until the first toggleFloor; it is also sent as the floor argument of the service-point
     * and road requests.
     */
    private var nowFloor = -1
    /**
     * Holds every view passed to mapView.addMarker, so removeAllMarkers can take them off and the
     * card and beacon code can search them by tag.
     */
    internal var markerViews: MutableList<View> = ArrayList()
    private var nowNum = -1
    /**
     * The last beacon number handled; the same number arriving again is ignored until a different
     * one comes in.
     */
    internal var lastNum = -1
    /**
     * Set to "2", "3" or "4" by showFloorDialog; any other floor leaves the previous value.
     */
    var floorStr = ""
    private val adapter: MapExhibitAdapter by lazy {
        MapExhibitAdapter()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_map
    }

    override fun initData() {
        tvTitle.text = resources.getString(R.string.map_title)
        rvEx.layoutManager = LinearLayoutManager(_mActivity)
        rvEx.adapter = adapter
        routeImg = ImageView(_mActivity)
        Glide.with(_mActivity).load(R.drawable.playgif).into(ivGif)
        ivMAPSearch.setOnClickListener { _mActivity.startActivity<SearchActivity>() }
        // Closes the exhibit list overlay; the tip bar stays only while audio is playing.
        vvBack.setOnClickListener {
            llListWithNum.visibility = View.GONE
            vvBack.visibility = View.GONE
            if (HDExoPlayer.isPlaying()) {
                flTip.visibility = View.VISIBLE
            } else {
                flTip.visibility = View.GONE
            }
        }
        // Stops the audio and sets the track id to -1, which matches no exhibit id, so no card or
        // row shows a pause icon afterwards.
        ivPlayClose.setOnClickListener {
            flTip.visibility = View.GONE
            llListWithNum.visibility = View.GONE
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
            seekBar.progress = 0
        }
        // Progress is kept in thousandths of the duration; for example, progress 250 on a 200000
        // ms track seeks to 250 * 200000 / 1000 = 50000 ms.
        seekBar.max = 1000
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {

            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
                dragging = true
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                dragging = false
                // Multiplying before dividing keeps precision; dividing first would drop the
                // fraction of progress / 1000.
                HDExoPlayer.seekTo(seekBar.progress * HDExoPlayer.getDuration() / 1000)
            }

        })
        // The receiver is registered before any data request, so player broadcasts are handled
        // from the start.
        initPlaybackStatus()
        getAllPoi()
    }

    /**
     * Map infos are requested only from onSuccess, so allPoi is filled before a floor can be
     * built; on error the chain stops and no map is requested.
     */
    private fun getAllPoi() {
        HttpManager.reqExhibitsMapId(HttpSubscriber(object : OnResultCallBack<List<ExhibitPOI>> {
            override fun onSuccess(t: List<ExhibitPOI>) {
                allPoi.clear()
                allPoi.addAll(t)
                getAllMapInfo()
            }

            override fun onError(code: Int, errorMsg: String) {
                // Messages starting with this prefix are replaced by the localized no-network
                // text; all other messages are shown unchanged.
                if (errorMsg.startsWith("网络"))
                    _mActivity.toast(getString(R.string.search_no_net))
                else
                    _mActivity.toast(errorMsg)
            }

        }, lifecycle))
    }

    private fun getAllMapInfo() {
        // GetAllMapInfoCallback receives this fragment, so it can reach mapList and toggleFloor.
        HttpManager.mapList(HttpSubscriber(GetAllMapInfoCallback(this), lifecycle))
    }

    /**
     * Removes the exhibit markers first, so only service icons remain for nowFloor; each icon is
     * centred on its point by the -0.5 offsets of its width and height.
     */
    internal fun showService() {
        removeAllMarkers()
        HttpManager.mapServicePoint(HttpSubscriber(object : OnResultCallBack<List<MapService>> {
            override fun onSuccess(t: List<MapService>) {
                for (bean in t) {
                    val img = ImageView(_mActivity)
                    // Both policies skip Picasso's memory cache, neither reading from it nor
                    // writing to it.
                    Picasso.with(_mActivity).load(bean.img).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(img)
                    mapView.addMarker(img, bean.x, bean.y, -0.5f, -0.5f)
                    markerViews.add(img)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                if (errorMsg.startsWith("网络"))
                    _mActivity.toast(getString(R.string.search_no_net))
                else
                    _mActivity.toast(errorMsg)
            }

        }, lifecycle), nowFloor)
    }

    /**
     * Only the first road's image is loaded, and routeImg is added at child index 3 whether or not
     * any road came back.
     */
    internal fun mapRoadList() {
        HttpManager.mapRoadList(HttpSubscriber(object : OnResultCallBack<List<MapRoad>> {
            override fun onSuccess(t: List<MapRoad>) {
                if (t.size > 0) {
                    Picasso.with(_mActivity).load(t[0].road_img).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(routeImg)
                }
                mapView.addView(routeImg, 3)
            }

            override fun onError(code: Int, errorMsg: String) {
                if (errorMsg.startsWith("网络"))
                    _mActivity.toast(getString(R.string.search_no_net))
                else
                    _mActivity.toast(errorMsg)
            }

        }, lifecycle), nowFloor)
    }

    /**
     * Together with goneFloor, toggles the two floor-choice buttons; showFloor records which state
     * they are in.
     */
    internal fun showFloor() {
        tvFloor2.isClickable = true
        tvFloor1.isClickable = true
        tvFloor2.visibility = View.VISIBLE
        tvFloor1.visibility = View.VISIBLE
        showFloor = true
    }

    internal fun goneFloor() {
        // INVISIBLE rather than GONE keeps the buttons' layout space while they are hidden.
        tvFloor1.visibility = View.INVISIBLE
        tvFloor2.visibility = View.INVISIBLE
        tvFloor2.isClickable = false
        tvFloor1.isClickable = false
        showFloor = false
    }

    /**
     * tvFloor3 holds the label of the floor to show, and the other two buttons get the remaining
     * floors in ascending order; for example, "3F" shows floor 3 and labels the buttons 2F and 4F.
     * Any other label clears mapView's children and switches no floor.
     */
    internal fun setFloorShow() {
        mapView.removeAllViews()
        when (tvFloor3.text.toString()) {
            "4F" -> {
                toggleFloor(4)
                tvFloor1.text = "2F"
                tvFloor2.text = "3F"
            }
            "3F" -> {
                toggleFloor(3)
                tvFloor1.text = "2F"
                tvFloor2.text = "4F"
            }
            "2F" -> {
                toggleFloor(2)
                tvFloor1.text = "3F"
                tvFloor2.text = "4F"
            }
        }
    }

    /**
     * Service markers are dropped even when the floor does not change; asking for the current
     * floor then returns early.
     */
    internal fun toggleFloor(floor: Int) {
        if (isShowService) {
            cbService.isChecked = false
            removeAllMarkers()
        }
        if (nowFloor == floor) return
        nowFloor = floor
        // The old TileView is discarded. If no MapInfo matches the floor, flMap stays empty, but
        // nowFloor already holds the new floor.
        flMap.removeAllViews()
        mapView = TileView(_mActivity)
        val mapInfoList = mapList.filter { it.map_id == floor }

        if (mapInfoList.isEmpty()) return
        val mapInfo = mapInfoList[0]
        val img = ImageView(_mActivity)
        Picasso.with(_mActivity).load("${BASE_URL_MAP}$floor/img.png").into(img)
        // The full-floor image becomes child 0, beneath the tile layers, and shows while the tiles
        // load.
        mapView.addView(img, 0)
        mapView.setSize(mapInfo.width.toInt(), mapInfo.height.toInt())
        mapView.setScaleLimits(0.5f, 3.0f)
        // Four detail levels from scale 1 down to 0.125; TileView fills the two %d placeholders
        // with each tile's column and row, so at scale 0.5 it loads tiles named 1_500_col_row.png.
        mapView.addDetailLevel(1f, "${BASE_URL_MAP}$floor/1_1000_%d_%d.png")
        mapView.addDetailLevel(.5f, "${BASE_URL_MAP}$floor/1_500_%d_%d.png")
        mapView.addDetailLevel(.25f, "${BASE_URL_MAP}$floor/1_250_%d_%d.png")
        mapView.addDetailLevel(.125f, "${BASE_URL_MAP}$floor/1_125_%d_%d.png")
        mapView.setBitmapProvider(HttpBitmapProviderWithPicasso())
        mapView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.NONE)
        mapView.scale = 0.5f
        // Centres the view 500 px left of the map's middle; for a 4000 x 3000 map that is (1500,
        // 1500).
        mapView.scrollToAndCenter((mapInfo.width / 2.0) - 500, mapInfo.height / 2.0)
        flMap.addView(mapView)
        if (isShowRoute) {
            cbRoute.isChecked = false
        }
        addMarker()
    }

    /**
     * Draws only POIs whose first exhibit is on nowFloor. A count of 1 loads that exhibit's icon,
     * with a default image on error; counts 2 to 5 use fixed marker icons; any other count loads
     * no icon.
     */
    internal fun addMarker() {
        removeAllMarkers()
        val filter = allPoi.filter { it.exhibit.size > 0 }
        val filter2 = filter.filter { it.exhibit[0].map_id == nowFloor }
        for (poi in filter2) {
            val view = View.inflate(context, R.layout.marker_layout_map, null)
            val img = view.findViewById<ImageView>(R.id.ivMarker)
            val ll = view.findViewById<LinearLayout>(R.id.llCard)
            val ivm = view.findViewById<ImageView>(R.id.ivCloseCard)
            val ivp = view.findViewById<ImageView>(R.id.ivCardPlay)
            val ivbg = view.findViewById<View>(R.id.vbg)
            val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = poi.exhibit[0].exhibit_name
            when (poi.exhibit_count) {
                1 -> Picasso.with(_mActivity).load(poi.exhibit[0].exhibit_icon1).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.mipmap.ic_marker_default).error(R.mipmap.ic_marker_default).into(img)
                2 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker2).into(img)
                3 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker3).into(img)
                4 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker4).into(img)
                5 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker5).into(img)
            }
            // A POI with several exhibits gets a single click handler on its icon and no card; a
            // POI with one exhibit has its card filled in here.
            if (poi.exhibit_count > 1) {
                img.setOnClickListener(MarkerClickListener(poi, this))
            } else {
                val exhibit = poi.exhibit[0]
                val tvName = view.findViewById<TextView>(R.id.tvCardTitle)
                val tvDes = view.findViewById<TextView>(R.id.tvCardDes)
                val ivCard = view.findViewById<ImageView>(R.id.ivCard)
                // An exhibit with empty audio hides its play button and the button's background,
                // and makes the button unclickable.
                if (exhibit.audio.isEmpty()) {
                    ivp.visibility = View.GONE
                    ivbg.visibility = View.GONE
                    ivp.isClickable = false
                } else {
                    ivp.visibility = View.VISIBLE
                    ivbg.visibility = View.VISIBLE
                    ivp.isClickable = true
                }
                tvName.text = exhibit.exhibit_name
                tvDes.text = exhibit.content
                Picasso.with(_mActivity).load(exhibit.exhibit_list_app).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(ivCard)
                img.setOnClickListener(MarkerCardClickListener(view, ll, exhibit, ivp, this))
                ivm.setOnClickListener(CardCloseClickListener(ll))
                // The pause icon is shown only when audio is playing and its track id is this
                // exhibit's id.
                if (HDExoPlayer.isPlaying()) {
                    if (exhibit.exhibit_id == HDExoPlayer.getCurrentTrackId()) {
                        ivp.setImageResource(R.mipmap.ic_list_pause)
                    } else {
                        ivp.setImageResource(R.mipmap.ic_list_play)
                    }
                } else {
                    ivp.setImageResource(R.mipmap.ic_list_play)
                }
                ivp.setOnClickListener(MarkerPlayClickListener(exhibit, this))
            }
            // The POI in the tag is how onNumChange and refreshCard find the marker that belongs
            // to a beacon number or a track.
            view.tag = poi
            // The offsets centre the marker horizontally and lift it by 80% of its height, so its
            // lower part sits on the point.
            mapView.addMarker(view, poi.x, poi.y, -0.5f, -0.8f)
            markerViews.add(view)
        }
    }

    override fun onNumChange(num: Int, rssi: Int, dis: Double) {
        if (isShowService) return
        if (lastNum == num) return
        lastNum = num
        // lastNum is updated before this check, so a number belonging to another floor shows the
        // floor dialog once and does not show it again until a different number arrives.
        if (allPoi.any { it.autonum == num && it.exhibit.size > 0 }) {
            val filter = allPoi.filter { it.autonum == num && it.exhibit.size > 0 }
            // A POI's floor is read from its first exhibit, so POIs without exhibits are skipped,
            // as they are when the markers are drawn.
            if (filter[0].exhibit[0].map_id == nowFloor) {
                // Each marker whose POI has this autonum is zoomed to scale 2, centred, and
                // clicked as if tapped, after any open list overlay is closed.
                for (view in markerViews) {
                    if (view.tag == null || view.tag !is ExhibitPOI) continue
                    val poi = view.tag as ExhibitPOI
                    if (poi.autonum == num) {
                        //找到对象
                        mapView.scale = 2f
                        mapView.scrollToAndCenter(poi.x, poi.y)
                        if (vvBack.visibility == View.VISIBLE)
                            vvBack.performClick()
                        view.ivMarker.performClick()

                    }
                }
            } else {
                // The target floor is read from the first matching POI, and showFloorDialog itself
                // refuses to open while a dialog is already showing.
                showFloorDialog(filter[0].exhibit[0].map_id)
            }
        }
    }

    /**
     * Hides the card of every marker in markerViews and makes it unclickable.
     */
    internal fun hintCard() {
        for (view in markerViews) {
            view.llCard.visibility = View.INVISIBLE
            view.llCard.isClickable = false
        }
    }

    /**
     * Resets every marker's play icon, for example after a pause or a finished track.
     */
    private fun pauseCard() {
        for (view in markerViews) {
            view.ivCardPlay.setImageResource(R.mipmap.ic_list_play)
        }
    }

    /**
     * First resets every icon, then sets pause on the marker whose first exhibit is the current
     * track, and only while audio is playing.
     */
    private fun refreshCard() {
        for (view in markerViews) {
            view.ivCardPlay.setImageResource(R.mipmap.ic_list_play)
            if (view.tag is ExhibitPOI) {
                val poi = view.tag as ExhibitPOI
                if (HDExoPlayer.isPlaying()) {
                    if (HDExoPlayer.getCurrentTrackId() == poi.exhibit[0].exhibit_id) {
                        view.ivCardPlay.setImageResource(R.mipmap.ic_list_pause)
                    }
                }
            }
        }
    }

    /**
     * Opens the list overlay for a POI with several exhibits. The now-playing widgets are hidden
     * unless audio is playing, and the list is 190 dp tall for exactly two exhibits and 260 dp
     * otherwise.
     */
    internal fun showList(poi: ExhibitPOI) {
        flTip.visibility = View.VISIBLE
        llListWithNum.visibility = View.VISIBLE
        rvEx.visibility = View.VISIBLE
        vvBack.visibility = View.VISIBLE
        tvEXNum.text = String.format(_mActivity.resources.getString(R.string.map_count), poi.exhibit_count.toString())
        if (!HDExoPlayer.isPlaying()) {
            tvNowPlayName.visibility = View.GONE
            ivGif.visibility = View.GONE
            seekBar.visibility = View.GONE
        }
        if (poi.exhibit.size == 2) {
            llrv.layoutParams.height = Utils.dip2px(_mActivity, 190f)
        } else {
            llrv.layoutParams.height = Utils.dip2px(_mActivity, 260f)
        }
        adapter.setNewData(poi.exhibit)
        adapter.notifyDataSetChanged()
        // Opening a detail sets isToDetail, so leaving for DetailActivity does not stop the audio.
        adapter.setOnItemClickListener { _, _, position ->
            tvNowPlayName.text = String.format(_mActivity.resources.getString(R.string.map_now_play), poi.exhibit[position].exhibit_name)
            isToDetail = true
            _mActivity.startActivity<DetailActivity>("EXHIBIT_ID" to poi.exhibit[position].exhibit_id)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rebinds the rows so their play and pause icons match the player after another screen
        // returns.
        adapter.notifyDataSetChanged()
    }

    /**
     * Removes each tracked marker from the current mapView, then empties the list so later
     * searches do not see stale views.
     */
    private fun removeAllMarkers() {
        for (view in markerViews) {
            mapView.removeMarker(view)
        }
        markerViews.clear()
    }

    //修改楼层Dialog
    private fun showFloorDialog(floor: Int) {
        // showDialog is set to true before the dialog is shown, so repeated beacon numbers cannot
        // stack dialogs; the dialog cannot be closed by touching outside it.
        if (showDialog) return
        when (floor) {
            2 -> floorStr = "2"
            3 -> floorStr = "3"
            4 -> floorStr = "4"
        }
        showDialog = true
        NiceDialog.init().setLayoutId(R.layout.dialog_change_floor)     //设置dialog布局文件
                .setConvertListener(FloorDialogListener(this, floor))                            //进行相关View操作的回调
                .setOutCancel(false)
                .setDimAmount(0.7f)
                .show(fragmentManager)
    }


    /**
     * Listens for six player actions; onDestroy unregisters the same receiver from the activity.
     */
    private fun initPlaybackStatus() {
        //注册播放就广播
        val filter = IntentFilter()
        filter.addAction("com.calvonex.player.listener.changed")
        filter.addAction("com.calvonex.player.listener.buffering")
        filter.addAction("com.calvonex.player.listener.error")
        filter.addAction("com.calvonex.player.listener.completed")
        filter.addAction("com.calvonex.player.listener.play")
        filter.addAction("com.calvonex.player.listener.pause")
        mPlaybackStatus = PlaybackStatus()
        _mActivity.registerReceiver(mPlaybackStatus, filter)
    }

    private fun addVisit(exhibit_id: Int) {
        // Visits are recorded only for logged-in users, and the play broadcast supplies the
        // current track id.
        if (!UserConfig.isLogin()) return
        HttpManager.visitExhibit(HttpSubscriber(AddVisitCallback(), lifecycle), exhibit_id)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Coming back from a detail screen, both the list rows and the marker icons are refreshed,
        // because the track may have changed there.
        if (isToDetail) {
            adapter.notifyDataSetChanged()
            refreshCard()
        }
        isToDetail = false
        BleObserver.registerBleChangeListener(this)
        // A new BleManager is built each time the fragment becomes visible, but only after the
        // permission request succeeds.
        askPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE) {
            val config = MyDefaultConfigFactory(true)
            val calculate = MyDefaultCalculateFactory(true)
            manager = BleManager(_mActivity, 5000, 2000, false, config, calculate)
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Leaving for any screen other than a detail stops the audio and hides the player panels;
        // the BLE listener is removed in either case.
        if (!isToDetail)
            if (HDExoPlayer.isPlaying()) {
                HDExoPlayer.pause()
                HDExoPlayer.setCurrentTrackId(-1)
                flTip.visibility = View.GONE
                llListWithNum.visibility = View.GONE
                vvBack.visibility = View.GONE
            }
        BleObserver.unregisterBleChangeListener(this)
    }

    override fun onBeaconsChange(beacons: MutableList<SKYBeacon>?) {

    }

    /**
     * -1 means no row; on track completion any other value has that row rebound so its icon
     * returns to play.
     */
    var selectionPosition = -1

    inner class PlaybackStatus : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "com.calvonex.player.listener.error") {
                _mActivity.toast(getString(R.string.play_fail))
            } else if (action == "com.calvonex.player.listener.completed") {
                HDExoPlayer.pause()
                HDExoPlayer.setCurrentTrackId(-1)
                pauseCard()
                seekBar.visibility = View.GONE
                tvNowPlayName.visibility = View.GONE
                ivGif.visibility = View.GONE
                if (llListWithNum.visibility == View.VISIBLE) {
                    flTip.visibility = View.VISIBLE
                } else {
                    flTip.visibility = View.GONE
                }
                if (selectionPosition != -1) {
                    adapter.notifyItemChanged(selectionPosition)
                }

            } else if (action == "com.calvonex.player.listener.changed") {
                // Both extras are required here, because !! throws when the intent carries none;
                // the new position is skipped while the user is dragging.
                val totalDuration = intent.extras!!.getLong("duration")
                val currentPosition = intent.extras!!.getLong("position")
                if (!dragging) {
                    seekBar.progress = ControllerUtil.progressBarValue(totalDuration, currentPosition)
                }
            } else if (action == "com.calvonex.player.listener.buffering") {
            } else if (action == "com.calvonex.player.listener.play") {
                // Each play broadcast records a visit for the current track and shows the seek
                // bar, close button, title and animation.
                addVisit(HDExoPlayer.getCurrentTrackId())
                flTip.visibility = View.VISIBLE
                seekBar.visibility = View.VISIBLE
                ivPlayClose.visibility = View.VISIBLE
                tvNowPlayName.visibility = View.VISIBLE
                ivGif.visibility = View.VISIBLE
            } else if (action == "com.calvonex.player.listener.pause") {
                seekBar.visibility = View.GONE
                tvNowPlayName.visibility = View.GONE
                ivGif.visibility = View.GONE
                ivPlayClose.visibility = View.GONE
                if (llListWithNum.visibility == View.VISIBLE) {
                    flTip.visibility = View.VISIBLE
                } else {
                    flTip.visibility = View.GONE
                }
                pauseCard()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Balances the registerReceiver call in initPlaybackStatus, and stops any audio still
        // playing when the fragment is destroyed.
        _mActivity.unregisterReceiver(mPlaybackStatus)
        if (HDExoPlayer.isPlaying()) {
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
        }
    }


    companion object {

        /**
         * Attaches an empty argument bundle.
         */
        fun newInstance(): MapFragment {
            val args = Bundle()
            val fragment = MapFragment()
            fragment.arguments = args
            return fragment
        }
    }

    inner class MapExhibitAdapter : BaseQuickAdapter<Exhibit, BaseViewHolder>(R.layout.item_rv_map) {
        val fragment = this@MapFragment

        override fun convert(helper: BaseViewHolder, item: Exhibit) {
            // Only the first row shows the vvD view.
            if (helper.position == 0) {
                helper.getView<View>(R.id.vvD).visibility = View.VISIBLE
            } else {
                helper.getView<View>(R.id.vvD).visibility = View.GONE
            }
            val ivImg = helper.getView<ImageView>(R.id.ivImg)
            GlideApp.with(mContext)
                    .load(item.exhibit_list_app)
                    .placeholder(R.mipmap.ic_default_banner)
                    .error(R.mipmap.ic_default_banner)
                    .centerCrop()
                    .into(ivImg)
            // Rows whose exhibit has no audio hide the music button and its background, and make
            // the button unclickable.
            if (item.audio.isEmpty()) {
                helper.getView<View>(R.id.vbg).visibility = View.GONE
                helper.getView<View>(R.id.ivMusic).visibility = View.GONE
                helper.getView<View>(R.id.ivMusic).isClickable = false
            } else {
                helper.getView<View>(R.id.vbg).visibility = View.VISIBLE
                helper.getView<View>(R.id.ivMusic).visibility = View.VISIBLE
                helper.getView<View>(R.id.ivMusic).isClickable = true
            }
            helper.setText(R.id.tvTitle, item.exhibit_name)
            val ivMusic = helper.getView<ImageView>(R.id.ivMusic)
            // The pause icon is shown only for the row whose exhibit id is the track currently
            // playing.
            if (HDExoPlayer.isPlaying()) {
                if (item.exhibit_id == HDExoPlayer.getCurrentTrackId()) {
                    ivMusic.setImageResource(R.mipmap.ic_map_pause)
                } else {
                    ivMusic.setImageResource(R.mipmap.ic_map_play)
                }
            } else {
                ivMusic.setImageResource(R.mipmap.ic_map_play)
            }

            // The listener receives the adapter, the item and the holder, so it can act on this
            // row.
            ivMusic.setOnClickListener(MapExhibitClickListener(this, item, helper))
        }


    }
}
