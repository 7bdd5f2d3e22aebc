/*
 * Walks the first launch: SplashActivity must start LanguageActivity and finish itself. Tapping
 * imageView2 must store English and start MainActivity, which then shows a dialog whose tvContent2
 * text mentions the policy.
 */
package com.calvonex.smart.wl.m

import android.widget.TextView
import com.calvonex.smart.wl.m.ui.ac.LanguageActivity
import com.calvonex.smart.wl.m.ui.ac.MainActivity
import com.calvonex.smart.wl.m.ui.ac.SplashActivity
import com.calvonex.smart.wl.m.util.SP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTestBase() {
    @Test
    fun splashLeadsToLanguageThenMainWithPrivacyDialog() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertStarts(LanguageActivity::class.java)
        waitFor { splash.isFinishing }

        grantAll()
        val language = start(LanguageActivity::class.java)
        click(language.findViewById(R.id.imageView2))
        assertEquals(2, SP.language)
        assertEquals("ENGLISH", SP.languageStr)
        // MainActivity is built from the intent LanguageActivity started, so it receives whatever
        // extras that screen set.
        val main = Robolectric.buildActivity(MainActivity::class.java, assertStarts(MainActivity::class.java)).setup().get()
        val dialog = shownDialog(main)!!
        assertTrue(dialog.findViewById<TextView>(R.id.tvContent2).text.contains("Policy"))
    }
}
