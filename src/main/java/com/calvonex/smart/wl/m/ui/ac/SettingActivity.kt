/*
 * Settings screen: initData gives each row or button a click handler that logs out, clears the
 * cache, checks for updates, opens the language picker or opens the privacy page. Logout clears
 * the shared UserConfig and closes the screen. The logout button shows only if UserConfig reports
 * a login when initData runs.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.calvonex.frame.update.UpdateService
import com.calvonex.frame.update.Utils.UpdaterUtil
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BASE_URL_IMG
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.util.SP
import com.calvonex.smart.wl.m.util.UserConfig
import com.jakewharton.rxbinding2.view.RxView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

class SettingActivity : BaseActivity() {
    override fun initData() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.percon_setting)
        // Resets every stored user field and sets isLogin to false, so screens that read
        // UserConfig afterwards see a logged-out user.
        findViewById<TextView>(R.id.tvExitLogin).setOnClickListener {
            UserConfig.run {
                uid=0
                isLogin = false
                nickname =""
                api_token=""
                phone=""
                avatar=""
            }
            finish()
        }
                // Visibility is set only once, when initData runs.
                if (UserConfig.isLogin) {
                    findViewById<TextView>(R.id.tvExitLogin).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvExitLogin).visibility = View.GONE
                }
        findViewById<RelativeLayout>(R.id.rlClear).setOnClickListener {
            // Deletes the app's internal cache directory and its contents; the toast appears
            // whatever deleteRecursively returns.
            cacheDir.deleteRecursively()
            toast(getString(R.string.successfully_cleared_the_cache))
        }
        // throttleFirst passes the first tap and drops further taps for two seconds, so rapid taps
        // start only one update check.
        RxView.clicks(findViewById<RelativeLayout>(R.id.rlVersion)).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe { checkUpdate() }
        findViewById<RelativeLayout>(R.id.rlLanguage).setOnClickListener {
            startActivity<LanguageActivity>()
        }
        findViewById<RelativeLayout>(R.id.rlPrivite).setOnClickListener {
            HomeWebActivity.open(this@SettingActivity,getString(R.string.privacy_policy),BASE_URL_IMG+"/api/yszc?p=i&language="+SP.language.toString())
        }
    }
    private fun checkUpdate(){
        val builder = UpdateService.Builder.create("YOUR_UPDATE_APP_KEY", "YOUR_UPDATE_APP_SECRET", "1"
            , UpdaterUtil.getVersionCode(this),UpdaterUtil.getDeviceId(this)).showToast(true)
        builder.setTipContent(getString(R.string.already_been_latest_version))
        builder.build(this)
    }
    override fun getLayoutId()= R.layout.activity_setting
}
