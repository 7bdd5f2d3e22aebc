/*
 * Drives the home, hall, exhibit-list, detail, scan and search screens against the MuseumServer
 * started by AppTestBase, and checks what each screen shows and which screen it opens. Most tests
 * start a screen and wait for its server data with waitFor or row. They then tap views with click
 * and read the next started intent through assertStarts or startedId. Likes, collections and
 * visits are checked on the server itself by calling post with the token that loggedIn stores in
 * UserConfig. The audio tests depend on playable registering the media first, and on the shared
 * HDExoPlayer state that AppTestBase resets before each test.
 */
package com.calvonex.smart.wl.m

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.smart.wl.m.bean.Exhibit
import com.calvonex.smart.wl.m.qrcode.activity.CaptureActivity
import com.calvonex.smart.wl.m.ui.ac.DetailActivity
import com.calvonex.smart.wl.m.ui.ac.ExhibitListActivity
import com.calvonex.smart.wl.m.ui.ac.HomeWebActivity
import com.calvonex.smart.wl.m.ui.ac.ImgActivity
import com.calvonex.smart.wl.m.ui.ac.LeaveMessageActivity
import com.calvonex.smart.wl.m.ui.ac.LoginActivity
import com.calvonex.smart.wl.m.ui.ac.MainActivity
import com.calvonex.smart.wl.m.ui.ac.MyFootprintActivity
import com.calvonex.smart.wl.m.ui.ac.SearchActivity
import com.calvonex.smart.wl.m.ui.ac.ZLZXActivity
import com.calvonex.smart.wl.m.ui.fg.FirstFragment
import com.calvonex.smart.wl.m.util.SP
import com.calvonex.smart.wl.m.util.SearchConfig
import com.calvonex.smart.wl.m.util.UserConfig
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class ExhibitJobsTest : AppTestBase() {
    /**
     * Returns the resource id the ImageView's drawable was built from, read through Robolectric's
     * shadow, so play and pause icons are compared by id and not by bitmap.
     */
    private fun icon(v: View, id: Int) = shadowOf(v.findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * Waits for the next started activity, checks its class and returns the int extra under key,
     * or 0 when the extra is absent.
     */
    private fun startedId(cls: Class<*>, key: String) = assertStarts(cls).getIntExtra(key, 0)

    /** The view of RecyclerView row [i] once it is bound. */
    private fun row(rv: RecyclerView, i: Int): View {
        // A holder exists only once the adapter has data and a layout pass has run, so this polls
        // while server responses arrive.
        waitFor { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Page [i] of a banner (a ViewPager inside). */
    private fun bannerPage(banner: ViewGroup, i: Int = 0): View {
        // Assumes the banner's first child is its ViewPager; a pager holds only the pages it has
        // created, so this waits until page i is a child.
        val pager = banner.getChildAt(0) as ViewPager
        waitFor { pager.childCount > i }
        return pager.getChildAt(i)
    }

    /**
     * Going through IDLE before RINGING makes every ring() a real state change for the screen's
     * call listener, even when a test rings twice.
     */
    private fun ring() = shadowOf(app.getSystemService(TelephonyManager::class.java)).run {
        setCallState(TelephonyManager.CALL_STATE_IDLE)
        setCallState(TelephonyManager.CALL_STATE_RINGING)
    }

    private fun home(): Pair<MainActivity, View> {
        // Marks the first-run privacy prompt as done, so MainActivity opens straight onto the home
        // page without the dialog over it.
        SP.first = false
        val main = start(MainActivity::class.java)
        // The home page is the FirstFragment that MainActivity adds; the caller gets both the
        // activity and that page's view.
        return main to main.supportFragmentManager.fragments.first { it is FirstFragment }.view!!
    }

    /** What a pull-down on the home page ends in. */
    private fun pull(v: View): SwipeRefreshLayout {
        val refresh = v.findViewById<SwipeRefreshLayout>(R.id.refresh)
        refresh.isRefreshing = true
        // Setting isRefreshing alone does not notify the listener, so the private mListener is
        // read by reflection and onRefresh is called as a swipe would call it; callers then wait
        // for isRefreshing to turn false.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return refresh
    }


    /**
     * Lists the logged-in user's visited exhibits straight from the server, apart from any screen.
     */
    private fun footprint() = post("my_looked", "api_token" to UserConfig.api_token).getAsJsonArray("data")

    @Test
    fun homeShowsServerDataAndOpensItsEntries() {
        val (_, v) = home()
        val dots = v.findViewById<LinearLayout>(R.id.mDotsLl)
        // Three dots mean the banner has built one page for each banner item the server returned.
        waitFor { dots.childCount == 3 }
        assertEquals(listOf("古代文明厅", "近代工业厅"), listOf(R.id.tvZXName1, R.id.tvZXName2).map { v.text(it) })
        assertEquals(listOf("青铜鼎", "蒸汽机车模型", "青花瓷瓶"), listOf(R.id.tvJPName1, R.id.tvJPName2, R.id.tvJPName3).map { v.text(it) })
        val refresh = pull(v)
        waitFor { !refresh.isRefreshing }
        // Still 3 after the refresh, so a reload replaces the banner dots rather than adding a
        // second set.
        assertEquals(3, dots.childCount)

        click(v.findViewById(R.id.llhall2))
        // On the seeded server the second hall entry carries exhibition id 2, and the third
        // featured exhibit opens exhibit id 7.
        assertEquals(2, startedId(ExhibitListActivity::class.java, "EXHIBITION"))
        click(v.findViewById(R.id.llDetail3))
        assertEquals(7, startedId(DetailActivity::class.java, "EXHIBIT_ID"))
        click(v.findViewById(R.id.tvZXAll))
        assertStarts(ZLZXActivity::class.java)
        click(v.findViewById(R.id.tvEXAll))
        assertStarts(ExhibitListActivity::class.java)
        click(v.findViewById(R.id.ivRight))
        assertStarts(SearchActivity::class.java)
        mapOf(R.id.tvCard1 to "museum_introduction_detail/1", R.id.tvCard2 to "tour_guide_content/1", R.id.tvCard3 to "traffic_info_content/1").forEach { (id, page) ->
            click(v.findViewById(id))
            // Each info card opens HomeWebActivity with a URL that contains that card's page path.
            assertTrue(assertStarts(HomeWebActivity::class.java).getStringExtra(HomeWebActivity.URL)!!.contains(page))
        }
        // The message card needs a login: logged out it opens LoginActivity, and after loggedIn it
        // opens LeaveMessageActivity.
        click(v.findViewById(R.id.tvCard4))
        assertStarts(LoginActivity::class.java)
        loggedIn()
        Thread.sleep(2000) // the card takes one tap in two seconds
        click(v.findViewById(R.id.tvCard4))
        assertStarts(LeaveMessageActivity::class.java)
    }

    @Test
    fun homeWithoutServerShowsNoNetAndStopsRefreshing() {
        // Stopping the server before the home page loads makes the first request fail, which
        // should show the search_no_net toast.
        server.stop()
        val (main, v) = home()
        toastSoon(main.getString(R.string.search_no_net))
        // Clearing the toasts makes the final check see a toast raised by the refresh, not the one
        // left from the first load.
        ShadowToast.reset()
        val refresh = pull(v)
        waitFor { !refresh.isRefreshing }
        assertEquals(main.getString(R.string.search_no_net), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun scanningAnExhibitCodeOpensItsDetail() {
        // With every permission granted, the scan icon starts CaptureActivity without asking
        // first.
        grantAll()
        val (_, v) = home()
        click(v.findViewById(R.id.ivLeft))
        // Builds the capture screen from the intent the home page fired, so it gets the same
        // extras.
        val capture = start(CaptureActivity::class.java, assertStarts(CaptureActivity::class.java))
        val camera = Camera.open()
        val w = camera.parameters.previewSize.width
        // The QR matrix is drawn at the preview size the camera reports, so the frame fed below
        // has exactly those dimensions.
        val h = camera.parameters.previewSize.height
        val code = QRCodeWriter().encode("4", BarcodeFormat.QR_CODE, w, h)
        // NV21: the Y plane (black 0, white 255), then the chroma plane
        capture.onPreviewFrame(ByteArray(w * h * 3 / 2) { i -> if (i >= w * h) -128 else if (code[i % w, i / w]) 0 else -1 }, camera)
        // The encoded text 4 becomes exhibit id 4, and the capture screen finishes after a
        // successful read.
        assertEquals(4, startedId(DetailActivity::class.java, "EXHIBIT_ID"))
        assertTrue(capture.isFinishing)
    }

    @Test
    fun declinedCameraPermissionShowsToastAndOpensNothing() {
        val (main, v) = home()
        // Without grantAll, the scan icon requests the camera permission; the test answers that
        // same request code with every permission denied.
        click(v.findViewById(R.id.ivLeft))
        val asked = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        toastSoon("为了更好的为您服务，需要使用您的拍照权限")
        // Drains every started intent and checks that none of them is the capture screen.
        assertTrue(generateSequence { nextStarted() }.none { it.component?.className == CaptureActivity::class.java.name })
    }

    @Test
    fun hallsListThemesAndTemporaryBanner() {
        val halls = start(ZLZXActivity::class.java)
        // Seeing 1/2 means the temporary-exhibition banner is on the first of its two pages, which
        // also shows that the data has arrived.
        waitFor { halls.tvNum.text == "1/2" }
        assertEquals("丝路瓷器特展", halls.tvName.text.toString())
        // The time line joins the hall_time label, a colon, and the start and end dates with a
        // tilde between them.
        assertEquals(halls.getString(R.string.hall_time) + ":2024-05-01 ~ 2024-10-31", halls.tvTime.text.toString())
        val rv = halls.findViewById<RecyclerView>(R.id.rv)
        assertEquals(3, rv.adapter!!.itemCount) // header and two themes
        // Row 0 is the header, so the first theme sits at adapter position 1.
        val first = row(rv, 1)
        assertEquals("古代文明厅", first.text(R.id.tvTitle))
        click(first)
        assertEquals(1, startedId(ExhibitListActivity::class.java, "EXHIBITION"))
        // The first banner page opens exhibition 3, not either of the theme rows.
        click(bannerPage(halls.banner))
        assertEquals(3, startedId(ExhibitListActivity::class.java, "EXHIBITION"))
    }

    @Test
    fun hallExhibitsPlayInlineAndRecordVisit() {
        loggedIn()
        // Registers exhibit 1's audio as 200000 ms, so the player can prepare it.
        playable(1, 200000)
        // The controller is kept so that the screen can be torn down at the end.
        val screen = Robolectric.buildActivity(ExhibitListActivity::class.java, Intent().putExtra("EXHIBITION", 1)).setup()
        val rv = screen.get().findViewById<RecyclerView>(R.id.rv)
        val first = row(rv, 0)
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        // Title, view count and like count of exhibit 1 as the server seeds them.
        assertEquals(listOf("青铜鼎", "120", "12"), listOf(R.id.tvTitle, R.id.tvLook, R.id.tvZan).map { first.text(it) })
        // The second row's exhibit gets no inline play button.
        assertEquals(View.GONE, row(rv, 1).findViewById<View>(R.id.ivListPlay).visibility)

        // Playing from the list swaps the icon at once and records a visit on the server, which
        // shows up as one footprint entry.
        click(first.findViewById(R.id.ivListPlay))
        assertEquals(R.mipmap.ic_list_pause, icon(first, R.id.ivListPlay))
        waitFor { footprint().size() == 1 }
        assertEquals(1, HDExoPlayer.getCurrentTrackId())
        assertTrue(HDExoPlayer.isPlaying())
        // A second tap on the same button pauses playback and brings back the play icon.
        click(first.findViewById(R.id.ivListPlay))
        assertFalse(HDExoPlayer.isPlaying())
        assertEquals(R.mipmap.ic_list_play, icon(first, R.id.ivListPlay))

        click(first)
        assertEquals(1, startedId(DetailActivity::class.java, "EXHIBIT_ID"))
        // Plays again and then destroys the screen; the player must stop along with it.
        click(first.findViewById(R.id.ivListPlay))
        screen.pause().stop().destroy()
        assertFalse(HDExoPlayer.isPlaying())
    }

    @Test
    fun detailShowsExhibitGatesLikeAndDrivesPlayer() {
        playable(1, 200000)
        val screen = Robolectric.buildActivity(DetailActivity::class.java, Intent().putExtra("EXHIBIT_ID", 1)).setup()
        val detail = screen.get()
        val v = detail.window.decorView
        waitFor { v.text(R.id.tvName) == "青铜鼎" }
        assertEquals("商代晚期的青铜礼器，用于祭祀。", v.text(R.id.tvDes))
        // The long description loads as a web page for exhibit 1.
        assertTrue(shadowOf(v.findViewById<WebView>(R.id.tvDetail)).lastLoadedUrl.contains("exhibit_content/1"))
        // Exhibit 1 has two images, and the first one is shown.
        assertEquals("1/2", v.text(R.id.tvBanner))
        // Logged out, both like and collect send the user to LoginActivity instead of calling the
        // server.
        click(v.findViewById(R.id.ivLike))
        assertStarts(LoginActivity::class.java)
        click(v.findViewById(R.id.ivCollect))
        assertStarts(LoginActivity::class.java)

        loggedIn()
        click(v.findViewById(R.id.ivLike))
        // Each tap toggles the like, so the count goes from 12 to 13 and back to 12, with a
        // different toast for each direction.
        toastSoon(detail.getString(R.string.detail_zan))
        assertEquals("13", v.text(R.id.tvLike))
        click(v.findViewById(R.id.ivLike))
        toastSoon(detail.getString(R.string.detail_no_zan))
        assertEquals("12", v.text(R.id.tvLike))
        click(v.findViewById(R.id.ivCollect))
        toastSoon(detail.getString(R.string.detail_collect))
        // The server agrees: two like taps leave is_like at 0, and one collect tap sets
        // is_collection to 1.
        val info = post("exhibit_info", "exhibit_id" to "1", "api_token" to UserConfig.api_token).getAsJsonObject("data")
        assertEquals(listOf(0, 1), listOf(info["is_like"].asInt, info["is_collection"].asInt))

        click(v.findViewById(R.id.ivPlay))
        waitFor { icon(v, R.id.ivPlay) == R.mipmap.ic_detail_pause }
        // 200000 ms is 200 s, which is shown as 03:20.
        assertEquals("03:20", v.text(R.id.tv_totletime))
        val seekbar = v.findViewById<SeekBar>(R.id.seekbar)
        seekbar.progress = 500
        // The shadow keeps the registered change listener, so a start and a stop of tracking
        // replays a user drag that ends at progress 500.
        shadowOf(seekbar).onSeekBarChangeListener.run { onStartTrackingTouch(seekbar); onStopTrackingTouch(seekbar) }
        // Lets half a second of main-looper time pass so the current-time label updates; 01:40 is
        // exactly half of the 03:20 total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("01:40", v.text(R.id.tv_currenttime))
        click(v.findViewById(R.id.ivPlay))
        waitFor { icon(v, R.id.ivPlay) == R.mipmap.ic_detail_play }
        click(v.findViewById(R.id.ivPlay))
        waitFor { icon(v, R.id.ivPlay) == R.mipmap.ic_detail_pause }
        // a call pauses it
        ring()
        // The call from ring() pauses playback, which shows as the play icon coming back.
        waitFor { icon(v, R.id.ivPlay) == R.mipmap.ic_detail_play }

        // Tapping the second banner image opens ImgActivity on that image, which it labels 2/2.
        click(bannerPage(v.findViewById<ViewGroup>(R.id.banner), 1))
        val img = start(ImgActivity::class.java, assertStarts(ImgActivity::class.java))
        assertEquals("2/2", img.window.decorView.text(R.id.tvNum))
        // With no matching app installed, the share dialog's tvQQ button only shows the
        // uninstalled_app toast.
        click(v.findViewById(R.id.ivRight))
        click(shownDialog(detail)!!.findViewById(R.id.tvQQ))
        toastSoon(detail.getString(R.string.uninstalled_app))
        // a closed detail screen no longer pauses on a call
        screen.pause().stop().destroy()
        HDExoPlayer.play()
        ring()
        assertTrue(HDExoPlayer.isPlaying())
    }

    @Test
    fun detailWithoutAudioHidesPlayerSharesAndVisitShowsInFootprint() {
        // the server has lost its only image, so the share has no picture of it
        server.javaClass.getDeclaredField("images").apply { isAccessible = true }
            .let { (it.get(server) as MutableSet<*>).remove("/img/e2a.png") }
        // A login is needed so that opening the exhibit records a visit.
        loggedIn()
        val detail = start(DetailActivity::class.java, Intent().putExtra("EXHIBIT_ID", 2))
        waitFor { detail.findViewById<TextView>(R.id.tvName).text == "玉璧" }
        // Exhibit 2 has no audio and no image count, so both the player row and the counter are
        // hidden.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.rlPlayer, R.id.tvBanner).map { detail.findViewById<View>(it).visibility })
        // Once a package with that name is reported as installed, tvQQ goes on to share instead of
        // showing the uninstalled_app toast seen in the detail test.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        click(detail.findViewById(R.id.ivRight))
        click(shownDialog(detail)!!.findViewById(R.id.tvQQ))
        // The share still succeeds even though the server no longer has the exhibit's image.
        toastSoon("share success")
        waitFor { footprint().size() == 1 }
        val elv = start(MyFootprintActivity::class.java).findViewById<ExpandableListView>(R.id.elv)
        waitFor { elv.expandableListAdapter != null }
        // Group 0, child 0 of the footprint list is the visited exhibit, read as an Exhibit bean.
        assertEquals("玉璧", (elv.expandableListAdapter.getChild(0, 0) as Exhibit).exhibit_name)
    }

    @Test
    fun searchListsMatchesKeepsHistoryAndSkipsBlank() {
        val search = start(SearchActivity::class.java)
        val field = search.findViewById<EditText>(R.id.etSearch)
        val rv = search.findViewById<RecyclerView>(R.id.rv)
        field.setText("鼎")
        click(search.findViewById(R.id.tvSearch))
        val hit = row(rv, 0)
        assertEquals("青铜鼎", hit.text(R.id.tvTitle))
        click(hit)
        assertEquals(1, startedId(DetailActivity::class.java, "EXHIBIT_ID"))
        field.setText("zzz")
        click(search.findViewById(R.id.tvSearch))
        // A keyword with no match empties the result list.
        waitFor { rv.adapter!!.itemCount == 0 }
        field.setText(" ")
        click(search.findViewById(R.id.tvSearch))
        // A blank keyword is rejected with the search_hint toast.
        toastSoon(search.getString(R.string.search_hint))
        // History lists the newest search first and keeps only the two real searches, never the
        // blank one.
        assertEquals(listOf("zzz", "鼎"), SearchConfig.searchRecord.list)

        val again = start(SearchActivity::class.java)
        // A fresh search screen reads the stored history, so the history lasts across screens.
        assertEquals("zzz", row(again.findViewById(R.id.rvHistory), 0).text(R.id.tvKeyword))
    }
}
