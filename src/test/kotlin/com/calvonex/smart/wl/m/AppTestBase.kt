package com.calvonex.smart.wl.m

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.FileProvider
import android.view.View
import com.calvonex.frame.hdplayer.HDExoPlayer
import android.widget.TextView
import com.calvonex.smart.wl.m.base.BASE_URL_API
import com.calvonex.smart.wl.m.base.BASE_URL_IMG
import com.calvonex.smart.wl.m.util.SP
import com.calvonex.smart.wl.m.util.UserConfig
import com.google.gson.JsonParser
import museumserver.MuseumServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** Starts a fresh stand-in server for each test and resets the app's preferences. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: MuseumServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = MuseumServer().apply { start() }
        SP.clear()
        UserConfig.clear()
        HDExoPlayer.pause()
        HDExoPlayer.setCurrentTrackId(-1)
        // FileProvider keeps the folders of the first test that used it in a static cache
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as HashMap<*, *>).clear() }
    }

    @After
    fun stopServer() = server.stop()

    /** Runs main-looper work until [done] holds, while the app's requests come back. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun toastSoon(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun assertStarts(cls: Class<*>): Intent {
        var intent: Intent? = null
        waitFor { intent = nextStarted(); intent != null }
        assertEquals(cls.name, intent!!.component!!.className)
        return intent!!
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The dialog of the DialogFragment that is showing over [activity]. */
    fun shownDialog(activity: FragmentActivity): Dialog? {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.mapNotNull { (it as? DialogFragment)?.dialog }.firstOrNull { it.isShowing }
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Lets the player stand-in "play" an exhibit's audio, which Robolectric's MediaPlayer must know. */
    fun playable(exhibit: Int, durationMs: Int) =
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("$BASE_URL_IMG/media/$exhibit.mp3"), ShadowMediaPlayer.MediaInfo(durationMs, 0))

    fun click(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * With only the camera allowed, take-photo in the picture dialog that [opener] opens on [screen]
     * asks for the write permission first (the photo file is made in public storage).
     */
    fun assertCameraWaitsForWrite(screen: FragmentActivity, opener: Int) {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        click(screen.findViewById(opener))
        click(shownDialog(screen)!!.findViewById(R.id.takePhoto))
        assertEquals(listOf("android.content.pm.action.REQUEST_PERMISSIONS"), generateSequence { nextStarted() }.map { it.action }.toList())
        assertEquals(listOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
    }

    fun grantAll() = shadowOf(app).grantPermissions(
        android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
        android.Manifest.permission.REQUEST_INSTALL_PACKAGES, android.Manifest.permission.CAMERA,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)

    /** Registers an account on the stand-in server and stores its login as LoginActivity does. */
    fun loggedIn(email: String = "visitor@example.com", pwd: String = "secret1") {
        post("users/register", "email" to email, "password" to pwd, "password_confirmation" to pwd)
        val user = post("users/login", "email" to email, "password" to pwd).getAsJsonObject("data")
        UserConfig.uid = user["uid"].asInt
        UserConfig.api_token = user["api_token"].asString
        UserConfig.isLogin = true
    }

    fun post(path: String, vararg fields: Pair<String, String>) = OkHttpClient().newCall(Request.Builder()
        .url(BASE_URL_API + path)
        .post(FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()).build())
        .execute().use { JsonParser().parse(it.body()!!.string()).asJsonObject }
}
