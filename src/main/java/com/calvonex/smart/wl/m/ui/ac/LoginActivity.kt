/*
 * Implements a login screen offering email-and-password login and third-party login through the
 * QQ, WX and WB platforms. Social login runs in three steps: doLogin obtains an access token from
 * ShareLoginClient, loadUserInfo uses it to fetch the profile from AuthUserInfoClient, and login
 * sends that profile to the server through HttpManager. Email login goes straight to the server
 * through usersLogin. Both server calls handle results the same way: on success they store uid,
 * api_token and the login flag in UserConfig and close the screen; on failure they show a toast.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.bean.UserBean
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.wl.m.util.UserConfig
import com.calvonex.zwf.sharelogin.ILoginListener
import com.calvonex.zwf.sharelogin.ShareLoginClient
import com.calvonex.zwf.sharelogin.uinfo.AuthUserInfoBean
import com.calvonex.zwf.sharelogin.uinfo.AuthUserInfoClient
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginActivity :BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Wires every control on the screen. The title bar's left icon closes the screen and its right
     * text opens RegisterActivity.
     */
    override fun initData() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTitle).text=resources.getString(R.string.percon_login)
        findViewById<TextView>(R.id.tvRight).setOnClickListener { startActivity<RegisterActivity>() }
        // throttleFirst lets the first click through and drops any further click within the next 2
        // seconds. For taps at 0s and 1.5s, only one request is sent; a tap at 2.1s passes again.
        RxView.clicks(findViewById(R.id.btnLogin))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                val email = findViewById<EditText>(R.id.etEmail).text.toString()
                val pwd = findViewById<EditText>(R.id.etPwd).text.toString()
                // Email is checked first, so when both fields are empty only the email hint is
                // shown. Whitespace-only input counts as blank, and no request is made for it.
                if(email.isNullOrBlank()){
                    toast(findViewById<EditText>(R.id.etEmail).hint)
                }else if(pwd.isNullOrBlank()){
                    toast(findViewById<EditText>(R.id.etPwd).hint)
                }else {
                    // usersLogin reads both fields again itself rather than receiving the values
                    // checked here.
                    usersLogin()
                }

            }
        RxView.clicks(findViewById(R.id.tvForgetPwd))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                startActivity<FindPassWordActivity>()
            }
        RxView.clicks(findViewById(R.id.ivQQ))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                // Each social button checks that the platform's app is installed before starting
                // login. The same platform key is later lowercased and sent as the login source.
                if(ShareLoginClient.isQQInstalled(this)){
                    doLogin("QQ")
                }else {
                    toast(getString(R.string.uninstalled_app))
                }
            }
        RxView.clicks(findViewById(R.id.ivWX)).throttleFirst(2,TimeUnit.SECONDS)
            .subscribe {
                if(ShareLoginClient.isWXInstalled(this)){
                    doLogin("WX")
                }else {
                    toast(getString(R.string.uninstalled_app))
                }
            }
        RxView.clicks(findViewById(R.id.ivWB))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                if(ShareLoginClient.isWBInstalled(this)){
                    doLogin("WB")
                }else {
                    toast(getString(R.string.uninstalled_app))
                }
            }
    }
    /**
     * Success continues to loadUserInfo. Cancelling does nothing, so the user stays on this
     * screen. A null error message shows an empty toast.
     */
    private fun doLogin(platform: String) {
        ShareLoginClient.login(this, platform, object : ILoginListener {
            override fun onSuccess(accessToken: String, uId: String, expiresIn: Long) {
                loadUserInfo(platform, accessToken, uId)
            }

            override fun onCancel() {

            }

            override fun onError(errorMsg: String?) {
                toast(errorMsg?:"")
            }
        })
    }
    private fun loadUserInfo(platform: String, accessToken: String, uId: String) {
        AuthUserInfoClient.getUserInfo(
            platform,
            accessToken,
            uId,
            object : AuthUserInfoClient.UserInfoCallback {
                override fun onSuccess(userInfo: AuthUserInfoBean) {
                    // Sends the platform's user id as openId, together with the nickname and
                    // avatar URL. The platform key is lowercased with the default locale, so "WX"
                    // becomes "wx".
                    login(userInfo.userId!!,
                        platform.toLowerCase(),
                        userInfo.nickname!!, userInfo.headImgUrl!!)
                }

                override fun onError(msg: String) {
                    toast(msg)
                }
            })
    }
    private fun login(openId: String,from: String,nickName: String,avatar: String){
        // HttpSubscriber is given this activity's lifecycle along with the result callback.
        HttpManager.login(HttpSubscriber<UserBean>(object : OnResultCallBack<UserBean> {
            override fun onSuccess(t: UserBean) {
                // Storing uid and api_token happens before isLogin is set to true, and finish()
                // runs last, after the success toast.
                UserConfig.uid = t.uid
                UserConfig.api_token = t.api_token
                UserConfig.isLogin = true
                toast(getString(R.string.login_success))
                finish()
            }

            override fun onError(code: Int, errorMsg: String) {
                // network failures come back with a message starting with "网络"
                if(errorMsg.startsWith("网络")){
                   toast(getString(R.string.search_no_net))
                }else {
                    toast(errorMsg)
                }
            }
        }, lifecycle), openId,from,nickName,avatar)
    }
    /**
     * Uses the same success and error handling as login, but authenticates with the email and
     * password fields instead of a third-party profile.
     */
    private fun  usersLogin(){
        val email = findViewById<EditText>(R.id.etEmail).text.toString()
        val pwd = findViewById<EditText>(R.id.etPwd).text.toString()
        HttpManager.usersLogin(HttpSubscriber<UserBean>(object : OnResultCallBack<UserBean> {
            override fun onSuccess(t: UserBean) {
                UserConfig.uid = t.uid
                UserConfig.api_token = t.api_token
                UserConfig.isLogin = true
                toast(getString(R.string.login_success))
                finish()
            }

            override fun onError(code: Int, errorMsg: String) {
                // network failures come back with a message starting with "网络"
                if(errorMsg.startsWith("网络")){
                    toast(getString(R.string.search_no_net))
                }else {
                    toast(errorMsg)
                }
            }
        }, lifecycle), email, pwd)
    }
}
