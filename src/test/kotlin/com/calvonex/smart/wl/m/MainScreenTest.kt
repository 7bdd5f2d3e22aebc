/*
 * Checks MainActivity and the screens around it: the language picker, the first-run privacy
 * dialog, the bottom and guide tab bars, the Info tab's entries and the web screen. Language and
 * first-run state live in SP, which AppTestBase clears before each test, so tests that depend on
 * them set SP.language or SP.first themselves. shown and infoTab locate the visible tab page that
 * the tab and Info tests then drive. Permission tests either call grantAll first or answer the
 * activity's last permission request by hand.
 */
package com.calvonex.smart.wl.m

import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.ViewAnimator
import com.calvonex.smart.wl.m.base.BASE_URL_API
import com.calvonex.smart.wl.m.base.BASE_URL_IMG
import com.calvonex.smart.wl.m.ui.ac.HomeWebActivity
import com.calvonex.smart.wl.m.ui.ac.LanguageActivity
import com.calvonex.smart.wl.m.ui.ac.LeaveMessageActivity
import com.calvonex.smart.wl.m.ui.ac.LoginActivity
import com.calvonex.smart.wl.m.ui.ac.MainActivity
import com.calvonex.smart.wl.m.ui.ac.SearchActivity
import com.calvonex.smart.wl.m.ui.fg.ARFragment
import com.calvonex.smart.wl.m.ui.fg.FirstFragment
import com.calvonex.smart.wl.m.ui.fg.InfoFragment
import com.calvonex.smart.wl.m.ui.fg.MapFragment
import com.calvonex.smart.wl.m.ui.fg.MineFragment
import com.calvonex.smart.wl.m.util.SP
import me.yokeyword.fragmentation.SupportFragment
import museumserver.MuseumServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Locale

class MainScreenTest : AppTestBase() {
    /**
     * single throws unless exactly one SupportFragment is visible, so every caller also checks
     * that switching tabs hid the previous page.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<SupportFragment>().single { !it.isHidden }

    /** MainActivity with its Info tab chosen; returns the tab's view. */
    private fun infoTab(): View {
        val main = start(MainActivity::class.java)
        click(main.findViewById(R.id.rb_educate))
        return (shown(main) as InfoFragment).view!!
    }

    @Test
    fun eachLanguageIsStoredAndApplied() {
        // grantAll lets each language choice go straight on to MainActivity without a permission
        // prompt.
        grantAll()
        // The buttons map in order to SP.language 1 to 4: button i stores i + 1 and the matching
        // name, then applies its locale to the app's resources.
        listOf(R.id.imageView to Locale.CHINESE, R.id.imageView2 to Locale.ENGLISH, R.id.imageView3 to Locale.JAPANESE,
            R.id.imageView4 to Locale.KOREAN).forEachIndexed { i, (button, locale) ->
            click(start(LanguageActivity::class.java).findViewById(button))
            assertEquals(i + 1, SP.language)
            assertEquals(listOf("CHINESE", "ENGLISH", "JAPANESE", "KOREAN")[i], SP.languageStr)
            assertEquals(locale.language, app.resources.configuration.locales[0].language)
            // MainActivity is built from the intent the language screen started.
            val main = Robolectric.buildActivity(MainActivity::class.java, assertStarts(MainActivity::class.java)).setup().get()
            // The privacy dialog's agree button must appear in the language just chosen.
            assertEquals(listOf("同意", "Agree", "同意する", "동의")[i], shownDialog(main)!!.findViewById<TextView>(R.id.tvSure).text.toString())
        }
    }

    @Test
    fun declinedPermissionShowsToastOnly() {
        // Without grantAll, picking a language first requests permissions, and the test denies
        // every one of them.
        val language = start(LanguageActivity::class.java)
        click(language.findViewById(R.id.imageView2))
        val asked = shadowOf(language).lastRequestedPermission
        language.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        toastSoon("请授予本应用权限")
        assertFalse(generateSequence(::nextStarted).any { it.component?.className == MainActivity::class.java.name })
        // SP.language stays 1, not the 2 this button stores once permissions are granted, so a
        // declined choice is never saved.
        assertEquals(1, SP.language)
    }

    @Test
    fun backKeyClosesMainWithOkAndLanguageScreenFollows() {
        grantAll()
        val language = start(LanguageActivity::class.java)
        click(language.findViewById(R.id.imageView))
        val intent = assertStarts(MainActivity::class.java)
        val main = start(MainActivity::class.java, intent)
        // Pressing back on MainActivity finishes it with RESULT_OK.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(main).resultCode)
        // The language screen stays open until it receives main's result.
        assertFalse(language.isFinishing)
        // Delivering that result, as the system would, makes the language screen finish too.
        shadowOf(language).receiveResult(intent, shadowOf(main).resultCode, shadowOf(main).resultIntent)
        assertTrue(language.isFinishing)
    }

    @Test
    fun privacyDialogDeclineLinkAndAccept() {
        // With language 3, the dialog's single link covers characters 54 to 60, and the policy URL
        // ends in language=3.
        SP.language = 3
        var main = start(MainActivity::class.java)
        val content = shownDialog(main)!!.findViewById<TextView>(R.id.tvContent2)
        val text = content.text as Spanned
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals(54 to 60, text.getSpanStart(link) to text.getSpanEnd(link))
        // Clicking the span opens the privacy policy in HomeWebActivity under the privacy_policy
        // title.
        link.onClick(content)
        val web = assertStarts(HomeWebActivity::class.java)
        assertEquals(main.getString(R.string.privacy_policy), web.getStringExtra(HomeWebActivity.TITLE))
        assertEquals("$BASE_URL_IMG/api/yszc?p=i&language=3", web.getStringExtra(HomeWebActivity.URL))

        // Declining closes the app and leaves SP.first true, so the dialog comes back on the next
        // start.
        click(shownDialog(main)!!.findViewById(R.id.tvNo))
        assertTrue(main.isFinishing)
        assertTrue(SP.first)

        main = start(MainActivity::class.java)
        // Agreeing clears SP.first and dismisses the dialog while MainActivity stays open.
        click(shownDialog(main)!!.findViewById(R.id.tvSure))
        assertFalse(SP.first)
        assertNull(shownDialog(main))
        assertFalse(main.isFinishing)
    }

    @Test
    fun tabsShowTheirPageWithOneGroupChecked() {
        val main = start(MainActivity::class.java)
        val bottom = main.findViewById<RadioGroup>(R.id.rg_bottom)
        val guide = main.findViewById<RadioGroup>(R.id.rg_guide)
        assertTrue(shown(main) is FirstFragment)
        // The sequence moves between the bottom group and the guide group and back, so each switch
        // must clear the other group's check.
        listOf(R.id.rb_service to MapFragment::class.java, R.id.rb_second_guide to ARFragment::class.java,
            R.id.rb_educate to InfoFragment::class.java, R.id.rb_guide to ARFragment::class.java,
            R.id.rb_mine to MineFragment::class.java, R.id.rb_second_guide to ARFragment::class.java,
            R.id.rb_exhibits to FirstFragment::class.java).forEach { (button, page) ->
            click(main.findViewById(button))
            assertEquals(page, shown(main).javaClass)
            // Dropping -1, the id of a group with nothing checked, must leave only the tapped
            // button.
            assertEquals(listOf(button), listOf(bottom, guide).map { it.checkedRadioButtonId }.filter { it != -1 })
        }
    }

    @Test
    fun arTabLoadsArPage() {
        SP.language = 4
        val main = start(MainActivity::class.java)
        click(main.findViewById(R.id.rb_second_guide))
        val ar = shown(main) as ARFragment
        // The AR page URL carries p=a and the stored language 4.
        assertEquals("${BASE_URL_API}home_ar_url?p=a&language=4", shadowOf(ar.mWebView).lastLoadedUrl)
    }

    @Test
    fun infoEntriesOpenTheirScreens() {
        SP.language = 2
        val info = infoTab()
        // The first three entries load content id 2 with p=a, while the FAQ entry expects id 1 and
        // no p parameter; each title comes from the entry's string resource.
        listOf(R.id.rlVisit to R.string.main_visit, R.id.rlTraffic to R.string.main_traffic, R.id.rlService to R.string.service_service,
            R.id.rlQuestion to R.string.service_question).zip(listOf("${BASE_URL_API}tour_guide_content/2?p=a&language=2",
            "${BASE_URL_API}traffic_info_content/2?p=a&language=2", "${BASE_URL_API}service_facilities_content/2?p=a&language=2",
            "${BASE_URL_API}question_content/1?language=2")).forEach { (entry, url) ->
            click(info.findViewById(entry.first))
            val web = assertStarts(HomeWebActivity::class.java)
            assertEquals(info.context.getString(entry.second), web.getStringExtra(HomeWebActivity.TITLE))
            assertEquals(url, web.getStringExtra(HomeWebActivity.URL))
        }
        // Online messages need a login, just as the home page's message card does.
        click(info.findViewById(R.id.rlOnline))
        assertStarts(LoginActivity::class.java)
        loggedIn()
        click(info.findViewById(R.id.rlOnline))
        assertStarts(LeaveMessageActivity::class.java)
        click(info.findViewById(R.id.ivRight))
        assertStarts(SearchActivity::class.java)
    }

    @Test
    fun faqWithoutQuestionsOrServerShowsToast() {
        server.stop()
        // Restarted with an empty question list, so the FAQ entry has nothing to open.
        server = MuseumServer(seed = """{"questions": []}""").apply { start() }
        val info = infoTab()
        click(info.findViewById(R.id.rlQuestion))
        // No questions gives no_content_for_now; once the server is stopped, the same tap gives
        // search_no_net, and neither case opens a screen.
        toastSoon(info.context.getString(R.string.no_content_for_now))
        server.stop()
        click(info.findViewById(R.id.rlQuestion))
        toastSoon(info.context.getString(R.string.search_no_net))
        assertNull(nextStarted())
    }

    @Test
    fun webScreenShowsTitlePageAndErrorView() {
        click(infoTab().findViewById(R.id.rlTraffic))
        val intent = assertStarts(HomeWebActivity::class.java)
        val web = start(HomeWebActivity::class.java, intent)
        assertEquals(web.getString(R.string.main_traffic), web.findViewById<TextView>(R.id.tv_title).text.toString())
        val page = shadowOf(web.mWebView)
        assertEquals(intent.getStringExtra(HomeWebActivity.URL), page.lastLoadedUrl)
        val views = web.findViewById<ViewAnimator>(R.id.va_web)
        // Child 0 is the page itself and child 1 is the error view.
        assertEquals(0, views.displayedChild)
        // what the WebView reports when a resource's host cannot be reached: an image keeps the page
        fun fail(url: String) = page.webViewClient.onReceivedError(web.mWebView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            // Only the URL that was actually loaded counts as the main frame, and that decides
            // whether an error swaps in the error view.
            override fun isForMainFrame() = url == page.lastLoadedUrl
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        })
        fail("$BASE_URL_IMG/img/logo.png")
        assertEquals(0, views.displayedChild)
        // A failure of the page itself switches the screen to the error view.
        fail(page.lastLoadedUrl)
        assertEquals(1, views.displayedChild)
    }
}
