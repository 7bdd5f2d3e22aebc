/*
 * Runs the account screens under Robolectric against a live server. Server state is set up or
 * checked directly with post, and outcomes are read from toasts, started intents, view text and
 * UserConfig. The tests cover login input checks and server errors, third-party login,
 * registration and forgotten passwords. They also cover the Mine tab, editing nickname and phone,
 * avatar upload, and the settings screen with log-out. A screen is usually built from the intent
 * the previous screen started, taken from assertStarts.
 */
package com.calvonex.smart.wl.m

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.calvonex.smart.wl.m.base.BASE_URL_IMG
import com.calvonex.smart.wl.m.ui.ac.FindPassWordActivity
import com.calvonex.smart.wl.m.ui.ac.FindPasswordTipActivity
import com.calvonex.smart.wl.m.ui.ac.FixNameActivity
import com.calvonex.smart.wl.m.ui.ac.FixPhoneActivity
import com.calvonex.smart.wl.m.ui.ac.HomeWebActivity
import com.calvonex.smart.wl.m.ui.ac.LanguageActivity
import com.calvonex.smart.wl.m.ui.ac.LoginActivity
import com.calvonex.smart.wl.m.ui.ac.MainActivity
import com.calvonex.smart.wl.m.ui.ac.MyCollectActivity
import com.calvonex.smart.wl.m.ui.ac.MyFootprintActivity
import com.calvonex.smart.wl.m.ui.ac.MyMessageActivity
import com.calvonex.smart.wl.m.ui.ac.RegisterActivity
import com.calvonex.smart.wl.m.ui.ac.SettingActivity
import com.calvonex.smart.wl.m.ui.ac.UserInfoActivity
import com.calvonex.smart.wl.m.ui.fg.MineFragment
import com.calvonex.smart.wl.m.util.SP
import com.calvonex.smart.wl.m.util.UserConfig
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTestBase() {
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * The field's hint, which these screens toast when the field is left blank.
     */
    private fun Activity.hint(id: Int) = findViewById<EditText>(id).hint.toString()

    /**
     * Reads the current user's profile from the server with the saved token, so checks see what
     * was stored rather than what a screen shows.
     */
    private fun info() = post("users/info", "api_token" to UserConfig.api_token).getAsJsonObject("data")

    /** A new login screen (each has its own 2-second tap throttle) after typing and tapping log in. */
    private fun tryLogin(email: String, pwd: String) = start(LoginActivity::class.java).apply {
        type(R.id.etEmail, email)
        type(R.id.etPwd, pwd)
        click(findViewById(R.id.btnLogin))
    }

    @Test
    fun loginShowsHintsAndServerMessage() {
        // The account is registered directly through the API, so only the wrong-password attempt
        // reaches the server's own message.
        post("users/register", "email" to "a@b.c", "password" to "pw1234", "password_confirmation" to "pw1234")
        // An email that is blank after trimming is rejected with the email hint.
        val login = tryLogin(" ", "pw1234")
        toastSoon(login.hint(R.id.etEmail))
        // Each attempt runs on its own fresh screen; login is kept only to read hints, which are
        // the same on every copy.
        tryLogin("a@b.c", "")
        toastSoon(login.hint(R.id.etPwd))
        tryLogin("a@b.c", "wrong")
        toastSoon("密码错误")
        // None of the three attempts leaves the user logged in.
        assertFalse(UserConfig.isLogin)
    }

    @Test
    fun thirdPartyLoginNeedsTheAppThenBindsTheAccount() {
        val login = start(LoginActivity::class.java)
        // With none of the apps installed, each third-party button only toasts that the app is
        // missing.
        for (id in listOf(R.id.ivQQ, R.id.ivWX, R.id.ivWB)) {
            // Cleared before each tap, so an earlier tap's toast cannot satisfy the check.
            ShadowToast.reset()
            click(login.findViewById(id))
            toastSoon(login.getString(R.string.uninstalled_app))
        }
        // With only the Weibo package installed, its button on a new login screen goes through to
        // login.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.sina.weibo" })
        val again = start(LoginActivity::class.java)
        click(again.findViewById(R.id.ivWB))
        toastSoon(login.getString(R.string.login_success))
        // Success closes the screen, and the server's profile then carries the nickname it gives a
        // Weibo login.
        assertTrue(again.isFinishing && UserConfig.isLogin)
        assertEquals("WB user", info()["nickname"].asString)
    }

    @Test
    fun registerChecksFieldsThenAccountLogsIn() {
        // tvRight on the login screen opens registration, and the started intent is used to build
        // that screen.
        click(start(LoginActivity::class.java).findViewById(R.id.tvRight))
        val reg = start(RegisterActivity::class.java, assertStarts(RegisterActivity::class.java))
        // Each submit fills all three fields of the same screen, taps register and expects the
        // given toast; etVCode holds the repeated password.
        fun submit(email: String, pwd: String, again: String, toast: String) {
            reg.type(R.id.etEmail, email)
            reg.type(R.id.etPwd, pwd)
            reg.type(R.id.etVCode, again)
            click(reg.findViewById(R.id.btnRegister))
            toastSoon(toast)
        }
        // Differing passwords are rejected before anything else is checked.
        submit("a@b.c", "pw1234", "pw12345", reg.getString(R.string.passwords_not_same))
        submit("", "", "", reg.hint(R.id.etEmail))
        // With the email filled and both passwords blank, the toast is the confirmation field's
        // hint.
        submit("a@b.c", "", "", reg.hint(R.id.etVCode))
        // An address registered directly beforehand must draw the server's already-registered
        // message.
        post("users/register", "email" to "old@b.c", "password" to "pw", "password_confirmation" to "pw")
        submit("old@b.c", "pw1234", "pw1234", "该邮箱已注册")
        submit("a@b.c", "pw1234", "pw1234", reg.getString(R.string.registration_succeeded))
        // Success closes the screen, and the new account can then log in through the API with
        // status 200.
        assertTrue(reg.isFinishing)
        assertEquals(200, post("users/login", "email" to "a@b.c", "password" to "pw1234")["status"].asInt)
    }

    @Test
    fun forgotPasswordMailsKnownAddressOnly() {
        // The forgot-password link opens FindPassWordActivity; each send call below starts a fresh
        // copy from that intent.
        click(start(LoginActivity::class.java).findViewById(R.id.tvForgetPwd))
        val intent = assertStarts(FindPassWordActivity::class.java)
        fun send(email: String) = start(FindPassWordActivity::class.java, intent).apply {
            type(R.id.etEmail, email)
            // On this screen the send button uses the btnLogin id.
            click(findViewById(R.id.btnLogin))
        }
        toastSoon(send("").hint(R.id.etEmail))
        send("nobody@b.c")
        // An unknown address shows the server's message.
        toastSoon("该邮箱未注册")
        post("users/register", "email" to "known@b.c", "password" to "pw", "password_confirmation" to "pw")
        send("known@b.c")
        // A known address opens the tip screen, whose text names the address the mail went to.
        val tip = start(FindPasswordTipActivity::class.java, assertStarts(FindPasswordTipActivity::class.java))
        assertEquals(tip.getString(R.string.person_email_link, "known@b.c"), tip.findViewById<TextView>(R.id.tv).text.toString())
    }

    /** MainActivity with the Mine tab chosen, and that tab's view. */
    private fun mineTab(): Pair<ActivityController<MainActivity>, View> {
        SP.first = false
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        click(main.get().findViewById(R.id.rb_mine))
        // Once the tab has been chosen, the Mine tab's view is found through the fragment manager.
        return main to main.get().supportFragmentManager.fragments.first { it is MineFragment }.view!!
    }

    @Test
    fun mineTabHeaderNoticeAndEntries() {
        val out = mineTab().second
        // Logged out, the name row shows the log-in prompt, and every entry row opens the login
        // screen.
        assertEquals(app.getString(R.string.person_login_rightrow), out.text(R.id.tvName))
        for (id in listOf(R.id.rlVisit, R.id.rlTraffic, R.id.rlService, R.id.rlLogin)) {
            click(out.findViewById(id))
            assertStarts(LoginActivity::class.java)
        }

        loggedIn()
        post("users/phone", "api_token" to UserConfig.api_token, "phone" to "555")
        val (main, mine) = mineTab()
        // With a login and a phone set on the server, the tab loads the profile: the name shows
        // the server's nickname and the notice marker becomes visible.
        waitFor { mine.text(R.id.tvName) == "visitor" && mine.findViewById<View>(R.id.tvNotice).visibility == View.VISIBLE }
        // The loaded profile is also written into UserConfig.
        assertEquals("555", UserConfig.phone)
        assertEquals("visitor", UserConfig.nickname)
        val entries = mapOf(R.id.rlVisit to MyFootprintActivity::class.java, R.id.rlTraffic to MyCollectActivity::class.java,
            R.id.rlService to MyMessageActivity::class.java, R.id.rlSetting to SettingActivity::class.java,
            R.id.rlLogin to UserInfoActivity::class.java)
        // Logged in, each row opens its own screen instead of login.
        for ((id, cls) in entries) {
            click(mine.findViewById(id))
            assertStarts(cls)
        }
        // After the notice list is fetched through the API, a pause and resume of MainActivity
        // hides the notice marker.
        post("sys_notice_list", "api_token" to UserConfig.api_token)
        main.pause().resume()
        waitFor { mine.findViewById<View>(R.id.tvNotice).visibility == View.GONE }
    }

    /** Taps [row] of the info screen, tries its fix screen blank, then saves [value] and hands the answer back. */
    private fun fix(info: UserInfoActivity, row: Int, cls: Class<out Activity>, value: String) {
        click(info.findViewById(row))
        val request = assertStarts(cls)
        // A blank save shows the field's hint and leaves the fix screen open.
        val blank = start(cls, request)
        click(blank.findViewById(R.id.tvRight))
        toastSoon(blank.hint(R.id.et))
        assertFalse(blank.isFinishing)
        // A second copy built from the same request intent does the real save.
        val fix = start(cls, request)
        fix.type(R.id.et, value)
        click(fix.findViewById(R.id.tvRight))
        // The screen closes only after the save finishes, so the test polls for it.
        waitFor { fix.isFinishing }
        // Robolectric does not carry results between activities started separately, so the fix
        // screen's result is handed to the info screen by hand.
        shadowOf(info).receiveResult(request, shadowOf(fix).resultCode, shadowOf(fix).resultIntent)
    }

    @Test
    fun personalInfoSavesNicknameAndPhone() {
        loggedIn()
        UserConfig.nickname = "visitor"
        UserConfig.phone = "555"
        val info = start(UserInfoActivity::class.java)
        assertEquals("visitor", info.window.decorView.text(R.id.tvNickname))
        assertEquals("555", info.window.decorView.text(R.id.tvPhone))
        // Each fix must update both the info screen's row and the server profile.
        fix(info, R.id.llNickname, FixNameActivity::class.java, "Ann")
        fix(info, R.id.llPhone, FixPhoneActivity::class.java, "13800000000")
        assertEquals("Ann", info.window.decorView.text(R.id.tvNickname))
        assertEquals("13800000000", info.window.decorView.text(R.id.tvPhone))
        assertEquals("Ann", info()["nickname"].asString)
        assertEquals("13800000000", info()["phone"].asString)
    }

    /** Opens the avatar dialog on a new info screen, taps [choice] and returns the intent it starts. */
    private fun pickAvatar(choice: Int): Pair<UserInfoActivity, Intent> {
        val info = start(UserInfoActivity::class.java)
        click(info.findViewById(R.id.llAvatar))
        click(shownDialog(info)!!.findViewById(choice))
        var intent: Intent? = null
        // Polled, since the intent may be started after the click returns.
        waitFor { intent = nextStarted(); intent != null }
        return info to intent!!
    }

    /** A noisy PNG well over Luban's 100 KB limit, so it is compressed. */
    private fun photo(file: File) = file.apply {
        parentFile.mkdirs()
        val img = BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
        // Random pixels keep PNG compression from shrinking the file: 400 by 300 pixels at 3 bytes
        // each is 360,000 bytes of raw data.
        for (x in 0 until 400) for (y in 0 until 300) img.setRGB(x, y, Random.nextInt())
        ImageIO.write(img, "png", this)
    }

    private fun assertAvatarKept(previous: String): String {
        // Polled until the server reports a path other than previous.
        waitFor { info()["avatar"].asString != previous }
        val avatar = info()["avatar"].asString
        // The stored avatar ends in .jpg even though a PNG was picked; the first two bytes of the
        // served file are checked as well.
        assertTrue(avatar.endsWith(".jpg"))
        val bytes = URL(BASE_URL_IMG + avatar).readBytes()
        assertArrayEquals(byteArrayOf(-1, -40), bytes.copyOf(2))
        // UserConfig is updated with the same path once the app has the reply.
        waitFor { UserConfig.avatar == avatar }
        return avatar
    }

    @Test
    fun avatarFromGalleryOrCameraIsCompressedAndUploaded() {
        loggedIn()
        assertCameraWaitsForWrite(start(UserInfoActivity::class.java), R.id.llAvatar)
        grantAll()
        val (gallery, pick) = pickAvatar(R.id.gallery)
        // The gallery choice starts a GET_CONTENT pick, and the picked file comes back as a file
        // Uri.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val picked = photo(File(app.filesDir, "picked.png"))
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // First upload: any path differs from the empty start value.
        val first = assertAvatarKept("")

        val shoot = pickAvatar(R.id.takePhoto).second
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shoot.action)
        // The camera result carries no data, so the photo is placed at Pictures/photo.jpg on
        // external storage before the result is sent.
        photo(File(Environment.getExternalStorageDirectory(), "Pictures/photo.jpg"))
        // the system recreated the screen while the camera was open
        shadowOf(start(UserInfoActivity::class.java)).receiveResult(shoot, Activity.RESULT_OK, null)
        // The result goes to a new UserInfoActivity, not the one that opened the camera, and must
        // still produce a second, different avatar.
        assertAvatarKept(first)
    }

    @Test
    fun settingsClearCacheUpdateLanguagePrivacyAndLogOut() {
        loggedIn()
        val (main, mine) = mineTab()
        waitFor { mine.text(R.id.tvName) == "visitor" }
        click(mine.findViewById(R.id.rlSetting))
        val setting = start(SettingActivity::class.java, assertStarts(SettingActivity::class.java))
        // A stray file in the cache directory; clearing must leave the directory empty.
        File(app.cacheDir, "old.tmp").writeText("x")
        click(setting.findViewById(R.id.rlClear))
        toastSoon(app.getString(R.string.successfully_cleared_the_cache))
        assertEquals(0, app.cacheDir.list()!!.size)
        // The version check reports that this is already the latest version.
        click(setting.findViewById(R.id.rlVersion))
        toastSoon(app.getString(R.string.already_been_latest_version))
        click(setting.findViewById(R.id.rlLanguage))
        assertStarts(LanguageActivity::class.java)
        // Privacy opens HomeWebActivity.
        click(setting.findViewById(R.id.rlPrivite))
        assertStarts(HomeWebActivity::class.java)

        click(setting.findViewById(R.id.tvExitLogin))
        assertTrue(setting.isFinishing)
        // Log-out closes settings and resets every stored user field to uid 0, not logged in, and
        // empty strings.
        UserConfig.run { assertEquals(listOf(0, false, "", "", "", ""), listOf(uid, isLogin, nickname, api_token, phone, avatar)) }
        main.pause().resume()
        // After the resume, the Mine tab shows the log-in prompt again.
        assertEquals(app.getString(R.string.person_login_rightrow), mine.text(R.id.tvName))
    }
}
