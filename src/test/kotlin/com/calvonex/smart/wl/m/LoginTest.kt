/*
 * Registers an account on the server directly, then logs in through LoginActivity's form and
 * checks that the stored login matches what the registration returned.
 */
package com.calvonex.smart.wl.m

import android.widget.EditText
import com.calvonex.smart.wl.m.ui.ac.LoginActivity
import com.calvonex.smart.wl.m.util.UserConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTestBase() {
    @Test
    fun registeredAccountLogsInAndKeepsToken() {
        val token = post("users/register", "email" to "a@b.c", "password" to "pw1234", "password_confirmation" to "pw1234")
            .getAsJsonObject("data")["api_token"].asString
        val login = start(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.etEmail).setText("a@b.c")
        login.findViewById<EditText>(R.id.etPwd).setText("pw1234")
        click(login.findViewById(R.id.btnLogin))
        toastSoon(login.getString(R.string.login_success))
        // Login must store the same api_token that registration handed out, set isLogin, and close
        // the screen.
        assertEquals(token, UserConfig.api_token)
        assertTrue(UserConfig.isLogin)
        assertTrue(login.isFinishing)
    }
}
