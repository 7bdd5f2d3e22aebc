/*
 * Drives MainActivity under Robolectric to the Map tab and checks MapFragment against
 * MuseumServer's point data: markers per floor, exhibit cards and the exhibit list, audio
 * playback, the floor picker, the route and service overlays, beacon notifications and the
 * no-network case. openMap builds the activity and finds the fragment's view. The private finders
 * walk that view tree again on each call, so they always see the current layout. closeMain tears
 * the activity down after every test and depends on openMap having set ctl.
 */
package com.calvonex.smart.wl.m

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.smart.wl.m.ui.ac.DetailActivity
import com.calvonex.smart.wl.m.ui.ac.MainActivity
import com.calvonex.smart.wl.m.ui.fg.MapFragment
import com.calvonex.smart.wl.m.util.SP
import com.google.gson.JsonParser
import com.qozix.tileview.TileView
import museumserver.MuseumServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

class MapTest : AppTestBase() {
    private lateinit var main: MainActivity
    private lateinit var root: View
    /**
     * Assigned only in openMap, but closeMain reads it after every test, so each test must call
     * openMap or teardown fails on the uninitialised lateinit.
     */
    private lateinit var ctl: ActivityController<MainActivity>

    /** Leaves the tab, as the BLE observer outlives the test. */
    @After
    fun closeMain() {
        ctl.pause().stop().destroy()
    }

    /** Opens the Map tab as a user does and waits for the markers of floor 2. */
    private fun openMap(waitMarkers: Boolean = true) {
        grantAll()
        SP.first = false
        SP.language = 2
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = ctl.get()
        click(main.findViewById(R.id.rb_service))
        // first throws if the tab added no MapFragment, and view!! fails if its view is not yet
        // created.
        root = main.supportFragmentManager.fragments.first { it is MapFragment }.view!!
        if (waitMarkers) waitFor { markers().size == 2 }
    }

    private fun tile() = root.findViewById<FrameLayout>(R.id.flMap).getChildAt(0) as TileView
    /**
     * Depth-first search that returns v itself when its id matches, then the matches of each child
     * subtree in index order, so results follow layout order; a plain View yields itself or
     * nothing.
     */
    private fun all(v: View, id: Int): List<View> =
        (if (v.id == id) listOf(v) else listOf()) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), id) } } ?: listOf())
    /**
     * Each match is an ivMarker image, and its parent is the whole marker view that holds the
     * title, card and buttons searched below.
     */
    private fun markers() = all(root.findViewById(R.id.flMap), R.id.ivMarker).map { it.parent as View }
    private fun titles() = markers().map { it.findViewById<TextView>(R.id.tvTitle).text }
    private fun marker(name: String) = markers().first { it.findViewById<TextView>(R.id.tvTitle).text == name }
    private fun v(id: Int) = root.findViewById<View>(id)
    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so !! fails
     * at once on an absent row.
     */
    private fun row(i: Int) = root.findViewById<RecyclerView>(R.id.rvEx).findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun mapShowsFloorMarkersCardsListFloorsRouteAndServices() {
        openMap()
        assertEquals(listOf("Bronze Ding", "Jade Disc"), titles())
        // a single exhibit: card, detail, audio and the now-playing bar
        val ding = marker("Bronze Ding")
        // The marker's horizontal centre must land at 1200 / 2 = 600 px.
        assertEquals(1200 / 2, ding.left + ding.width / 2)
        assertEquals("A late Shang bronze vessel used in rituals.", ding.findViewById<TextView>(R.id.tvCardDes).text)
        click(ding.findViewById(R.id.ivMarker))
        assertEquals(View.VISIBLE, ding.findViewById<View>(R.id.llCard).visibility)
        assertEquals(View.VISIBLE, ding.findViewById<View>(R.id.ivCardPlay).visibility)
        click(ding.findViewById(R.id.llCard))
        // assertStarts yields the started intent, and the 0 default makes a missing extra fail the
        // check.
        assertEquals(1, assertStarts(DetailActivity::class.java).getIntExtra("EXHIBIT_ID", 0))
        playable(1, 60000)
        click(ding.findViewById(R.id.ivCardPlay))
        waitFor { v(R.id.ivPlayClose).visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.map_now_play, "Bronze Ding"), root.text(R.id.tvNowPlayName))
        click(v(R.id.ivPlayClose))
        assertEquals(View.GONE, v(R.id.flTip).visibility)
        // Closing the bar must also stop the player, not only hide the view.
        assertFalse(HDExoPlayer.isPlaying())
        // several exhibits: the list
        click(marker("Jade Disc").findViewById(R.id.ivMarker))
        // This marker stands for two exhibits, so tapping it opens the numbered list instead of a
        // card.
        assertEquals(main.getString(R.string.map_count, "2"), root.text(R.id.tvEXNum))
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.ivMusic).visibility)
        playable(3, 60000)
        click(row(1).findViewById(R.id.ivMusic))
        waitFor { HDExoPlayer.getCurrentTrackId() == 3 && v(R.id.ivPlayClose).visibility == View.VISIBLE }
        click(row(0))
        assertEquals(2, assertStarts(DetailActivity::class.java).getIntExtra("EXHIBIT_ID", 0))
        click(v(R.id.vvBack))
        // floor picker
        click(v(R.id.tvFloor3))
        assertEquals(View.VISIBLE, v(R.id.tvFloor1).visibility)
        click(v(R.id.tvFloor2))
        // The labels rotate after the pick: tvFloor3 shows the chosen floor, here 4F, and the
        // other two hold the remaining floors.
        assertEquals(listOf("4F", "2F", "3F"), listOf(root.text(R.id.tvFloor3), root.text(R.id.tvFloor1), root.text(R.id.tvFloor2)))
        assertEquals(listOf("Blue-and-White Vase", "Mariner's Compass"), titles())
        val compass = marker("Mariner's Compass")
        click(compass.findViewById(R.id.ivMarker))
        assertEquals(View.GONE, compass.findViewById<View>(R.id.ivCardPlay).visibility)
        click(compass.findViewById(R.id.ivCloseCard))
        assertEquals(View.INVISIBLE, compass.findViewById<View>(R.id.llCard).visibility)
        // route and service points
        val children = tile().childCount
        click(v(R.id.cbRoute))
        // Checking cbRoute adds exactly one child, the route image, and unchecking it removes that
        // child again.
        waitFor { tile().childCount == children + 1 }
        assertTrue(tile().getChildAt(3) is ImageView)
        click(v(R.id.cbRoute))
        assertEquals(children, tile().childCount)
        click(v(R.id.cbService))
        // Service points replace the exhibit markers: no marker remains, and the child at children
        // - 1 becomes a group with a single child.
        waitFor { markers().isEmpty() && (tile().getChildAt(children - 1) as? ViewGroup)?.childCount == 1 }
        click(v(R.id.cbService))
        assertEquals(2, markers().size)
    }

    @Test
    fun beaconFocusesExhibitOrAsksToSwitchFloor() {
        // a beacon point on floor 2 with no exhibit (yet) is passed over
        val pois = MuseumServer::class.java.getResourceAsStream("data.json")!!.reader()
            .use { JsonParser().parse(it).asJsonObject.getAsJsonArray("pois") }
        pois.add(JsonParser().parse("""{"map": 2, "x": 500, "y": 500, "autonum": 107, "exhibits": []}"""))
        server.stop()
        // The server is replaced before openMap, so the map loads the extra point on floor 2,
        // which has beacon number 107 and no exhibits.
        server = MuseumServer(seed = """{"pois": $pois}""").apply { start() }
        openMap()
        BleObserver.notifyChange(107, -60, 1.0)
        assertEquals(null, shownDialog(main))
        // Beacon 101 zooms to scale 2 and scrolls so that x = 1200 * 2 = 2400 sits at the
        // viewport's horizontal centre. It then opens the Bronze Ding card.
        BleObserver.notifyChange(101, -60, 1.0)
        assertEquals(2f, tile().scale)
        assertEquals(1200 * 2, tile().scrollX + tile().width / 2)
        assertEquals(View.VISIBLE, marker("Bronze Ding").findViewById<View>(R.id.llCard).visibility)
        BleObserver.notifyChange(102, -60, 1.0)
        assertEquals(main.getString(R.string.map_count, "2"), root.text(R.id.tvEXNum))
        click(v(R.id.vvBack))
        // The same beacon again, after the list was closed, does not reopen it, so a repeat of the
        // last number is passed over.
        BleObserver.notifyChange(102, -60, 1.0)
        assertEquals(View.GONE, v(R.id.llListWithNum).visibility)
        // another floor: the dialog names it and Sure switches
        BleObserver.notifyChange(103, -60, 1.0)
        val dialog = shownDialog(main)!!
        assertEquals(main.getString(R.string.map_other_floor_tip, "3", "3"), dialog.findViewById<TextView>(R.id.tvFloor).text)
        click(dialog.findViewById(R.id.tvSure))
        assertEquals("3F", root.text(R.id.tvFloor3))
        assertEquals(listOf("Steam Locomotive Model", "Telegraph Machine"), titles())
        // ignored while service points are shown
        click(v(R.id.cbService))
        BleObserver.notifyChange(105, -60, 1.0)
        assertEquals(null, shownDialog(main))
    }

    @Test
    fun mapWithoutServerShowsNoNet() {
        server.stop()
        openMap(false)
        toastSoon(main.getString(R.string.search_no_net))
    }
}
