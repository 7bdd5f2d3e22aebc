/*
 * Covers the message form with a picked or photographed picture and three list screens:
 * collections, footprints and the inbox. Screens are reached by tapping a tab and an entry in
 * MainActivity, then started from the intent that the tap produced. Data is seeded through the
 * server API with the logged-in token. Results are checked on screen and on the server, through
 * its API, through fetched uploads or through its private feedback list read by reflection.
 */
package com.calvonex.smart.wl.m

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageView
import com.calvonex.smart.wl.m.base.BASE_URL_IMG
import com.calvonex.smart.wl.m.ui.ac.DetailActivity
import com.calvonex.smart.wl.m.ui.ac.LeaveMessageActivity
import com.calvonex.smart.wl.m.ui.ac.LeaveMessageSuccessActivity
import com.calvonex.smart.wl.m.ui.ac.MainActivity
import com.calvonex.smart.wl.m.ui.ac.MyCollectActivity
import com.calvonex.smart.wl.m.ui.ac.MyFootprintActivity
import com.calvonex.smart.wl.m.ui.ac.MyMessageActivity
import com.calvonex.smart.wl.m.util.UserConfig
import museumserver.Feedback
import museumserver.MuseumServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Jobs 18-21: leave a message, my collection, my footprint, my messages. */
class MineListsTest : AppTestBase() {
    /**
     * Built lazily on first use, so any loggedIn() or grantAll() call made earlier in the test has
     * already run when the activity is created.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }

    /** Taps [id] on the tab of [tab] (ids repeat across tabs) and opens the screen it starts. */
    private fun <T : Activity> open(tab: Int, id: Int, cls: Class<T>): T {
        click(main.get().findViewById(tab))
        click(main.get().supportFragmentManager.fragments.first { it.isVisible }.view!!.findViewById(id))
        // Only the visible fragment is searched, and first throws if none is visible. The screen
        // is then started from the exact intent the tap produced, so its extras are kept.
        return start(cls, assertStarts(cls))
    }

    private fun api(path: String, vararg fields: Pair<String, String>) = post(path, "api_token" to UserConfig.api_token, *fields)

    /**
     * Only laid-out positions have a holder, so off-screen positions are dropped and the list can
     * be shorter than itemCount.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /** What the server stored of the messages left (it has no endpoint that shows them). */
    private fun feedbacks() = server.field<List<Feedback>>("feedbacks")

    private fun fetch(path: String) = OkHttpClient().newCall(Request.Builder().url(BASE_URL_IMG + path).build()).execute().use { it.body()!!.bytes() }

    /**
     * Logs in, opens the form from [entry] on [tab] and gets a photo through [button] of the picture
     * dialog: the picker or camera ([action]) leaves [bytes] in [photo] and answers [answer] to the
     * form as the system recreated it. Waits until the photo is shown and its upload answered [path].
     */
    private fun formWithPhoto(tab: Int, entry: Int, button: Int, action: String, photo: File, bytes: ByteArray,
                              answer: Intent?, path: String): LeaveMessageActivity {
        loggedIn()
        grantAll()
        val opened = open(tab, entry, LeaveMessageActivity::class.java)
        click(opened.findViewById(R.id.iv))
        click(shownDialog(opened)!!.findViewById(button))
        // The intent the form launched for the gallery or camera, later passed as the request to
        // receiveResult.
        val asked = nextStarted()!!
        assertEquals(action, asked.action)
        // The file is written before the result arrives, so the form finds the picture when it
        // handles that result.
        photo.writeBytes(bytes)
        // the system recreated the form while the picker or camera was open
        val form = start(LeaveMessageActivity::class.java, opened.intent)
        val iv = form.findViewById<ImageView>(R.id.iv)
        // Taken before the result, so the wait can tell a newly set drawable from this one.
        val placeholder = iv.drawable
        // The gallery answer carries the file's Uri, while the camera answer is null, so the form
        // must use the file it asked the camera to write.
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, answer)
        // Glide clears the view while it loads, so the picture is shown once a new drawable is set.
        waitFor { iv.drawable.let { it != null && it !== placeholder } && form.field<String>("imgUrl") == path }
        return form
    }

    @Test
    fun leaveMessageWithGalleryPhotoOpensSuccess() {
        val photo = File(app.cacheDir, "pick.png")
        val form = formWithPhoto(R.id.rb_exhibits, R.id.tvCard4, R.id.gallery, Intent.ACTION_GET_CONTENT, photo,
            MuseumServer.png(40, 30, -0xff0100), Intent().setData(Uri.fromFile(photo)), "/upload/feedback_1.png")
        // This small PNG is uploaded unchanged, so the served file matches the picked one byte for
        // byte.
        assertTrue(fetch("/upload/feedback_1.png").contentEquals(photo.readBytes()))
        form.findViewById<EditText>(R.id.etContent).setText("The bronze hall was wonderful")
        // The counter shows characters typed out of 200, and the sentence has 29.
        assertEquals("29/200", form.window.decorView.text(R.id.tvCount))
        form.findViewById<EditText>(R.id.etPhone).setText("13800000000")
        click(form.findViewById(R.id.tvRight))
        val done = assertStarts(LeaveMessageSuccessActivity::class.java)
        val stored = feedbacks().single()
        assertEquals("The bronze hall was wonderful", stored.content)
        assertEquals("13800000000", stored.phone)
        assertEquals("/upload/feedback_1.png", stored.img)
        assertTrue(form.isFinishing)
        for (id in listOf(R.id.tv, R.id.ivLeft)) {
            // A fresh success screen is started for each button, since each click finishes the
            // screen it was made on.
            val success = start(LeaveMessageSuccessActivity::class.java, done)
            click(success.findViewById(id))
            assertTrue(success.isFinishing)
        }
    }

    @Test
    fun cameraPhotoIsCompressedAndShortTextIsNotSent() {
        assertCameraWaitsForWrite(start(LeaveMessageActivity::class.java), R.id.iv)
        // Over Luban's 100 KB threshold, so it is compressed (to a JPEG) before the upload.
        val shot = File(Environment.getExternalStorageDirectory(), "Pictures/photo.jpg")
        val form = formWithPhoto(R.id.rb_educate, R.id.rlOnline, R.id.takePhoto, MediaStore.ACTION_IMAGE_CAPTURE, shot,
            MuseumServer.png(2000, 1500, -0xff01) + ByteArray(200_000), null, "/upload/feedback_1.jpg")
        assertTrue(fetch("/upload/feedback_1.jpg").size < shot.length())

        val content = form.findViewById<EditText>(R.id.etContent)
        content.setText("too short")
        assertEquals("9/200", form.window.decorView.text(R.id.tvCount))
        click(form.findViewById(R.id.tvRight))
        // The refusal toast repeats the field's hint. Nothing is started and nothing is stored.
        toastSoon(content.hint.toString())
        assertNull(nextStarted())
        assertTrue(feedbacks().isEmpty())
    }

    @Test
    fun collectionListsDeletesAndOpensDetail() {
        loggedIn()
        for (id in listOf("1", "4")) api("do_like", "exhibit_id" to id, "type" to "2")
        val list = open(R.id.rb_mine, R.id.rlTraffic, MyCollectActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rv)
        waitFor { rows(rv).size == 2 }
        val today = MuseumServer.now("yyyy-MM-dd")
        assertTrue(rows(rv).all { it.text(R.id.tvDate).startsWith(today) })
        click(rows(rv)[0])
        // Exhibit 4, collected last, is the first row.
        assertEquals(4, assertStarts(DetailActivity::class.java).getIntExtra("EXHIBIT_ID", 0))
        click(rows(rv)[0].findViewById(R.id.tvDelete))
        waitFor { rows(rv).size == 1 && rows(rv)[0].text(R.id.tvTitle) == "青铜鼎" }
        assertEquals(1, api("my_collection").getAsJsonArray("data").size())
        click(rows(rv)[0].findViewById(R.id.tvDelete))
        // Deleting the last one leaves a single row with no tvTitle, which is the empty state.
        waitFor { rows(rv).size == 1 && rows(rv)[0].findViewById<View>(R.id.tvTitle) == null }
    }

    @Test
    fun footprintGroupsVisitsByDateOrShowsNoData() {
        loggedIn("idle@example.com")
        val empty = start(MyFootprintActivity::class.java)
        waitFor { empty.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
        loggedIn()
        // Four visits to three exhibits, with exhibit 1 visited twice.
        for (id in listOf("1", "2", "4", "1")) api("visit_exhibit", "exhibit_id" to id)
        val page = open(R.id.rb_mine, R.id.rlVisit, MyFootprintActivity::class.java)
        val elv = page.findViewById<ExpandableListView>(R.id.elv)
        // The adapter is set only after loading. The first of the four laid-out rows is the date
        // header, which carries tvDate.
        waitFor { elv.expandableListAdapter != null && elv.childCount == 4 }
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvNoData).visibility)
        assertTrue(elv.isGroupExpanded(0))
        assertEquals(MuseumServer.now("yyyy-MM-dd"), elv.getChildAt(0).text(R.id.tvDate))
        assertEquals(page.getString(R.string.percon_record_detail, 2, 3), elv.getChildAt(0).text(R.id.tvReadInfo))
        elv.performItemClick(elv.getChildAt(2), 2, 0)
        assertEquals(4, assertStarts(DetailActivity::class.java).getIntExtra("EXHIBIT_ID", 0))
    }

    @Test
    fun messagesListedClearTheNoticeDot() {
        loggedIn()
        click(main.get().findViewById(R.id.rb_mine))
        val dot = main.get().findViewById<View>(R.id.tvNotice)
        waitFor { dot.visibility == View.VISIBLE }
        val page = open(R.id.rb_mine, R.id.rlService, MyMessageActivity::class.java)
        val rv = page.findViewById<RecyclerView>(R.id.rv)
        waitFor { rows(rv).size == 2 }
        assertEquals("特展开幕\n丝路瓷器特展已开幕。", rows(rv)[0].text(R.id.tvMsg))
        assertEquals("2024-06-10 10:30", rows(rv)[0].text(R.id.tvDATE))
        // Pausing and resuming MainActivity after the inbox was opened refreshes the dot, which
        // must now be hidden.
        main.pause().resume()
        waitFor { dot.visibility == View.GONE }
    }
}
