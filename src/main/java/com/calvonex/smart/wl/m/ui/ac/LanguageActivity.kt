/*
 * Lets the user pick one of four languages by tapping one of four images. On start, initPermission
 * asks for location, storage and camera permissions and only logs when they are granted. A tap
 * calls toMain, which asks again with REQUEST_INSTALL_PACKAGES added. In the accepted callback it
 * stores the language name and number in SP, applies them through CommonUtil.configLanguage and
 * opens MainActivity for a result. When that result arrives this screen sets RESULT_OK, and it
 * closes only if MainActivity reported RESULT_OK.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Log
import com.github.florent37.runtimepermission.kotlin.PermissionException
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.util.CommonUtil
import com.calvonex.smart.wl.m.util.SP
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_language.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class LanguageActivity : BaseActivity() {

    var permission = true
    override fun getLayoutId(): Int = R.layout.activity_language

    override fun initData() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        initPermission()
        imageView.setOnClickListener { toMain(1) }
        imageView2.setOnClickListener { toMain(2) }
        imageView3.setOnClickListener { toMain(3) }
        imageView4.setOnClickListener { toMain(4) }
    }

    fun toMain(type: Int) {
        // The flag is reset to true on every tap and set to false when the request is declined or
        // throws PermissionException. The accepted block applies a language only while the flag is
        // still true.
        permission = true
        try {
            askPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.REQUEST_INSTALL_PACKAGES,
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE) {
                if (permission) {
                    // The type picks the stored name and number. For example, imageView3 passes 3,
                    // which stores "JAPANESE" and 3. Any other number sets nothing.
                    when (type) {
                        1 -> setCurrentLanguage("CHINESE", 1)
                        2 -> setCurrentLanguage("ENGLISH", 2)
                        3 -> setCurrentLanguage("JAPANESE", 3)
                        4 -> setCurrentLanguage("KOREAN", 4)
                    }
                }
            }.onDeclined {
                permission = false
                toast("请授予本应用权限")
            }
        } catch (e: PermissionException) {
            permission = false
            toast("请授予本应用权限")
        }
    }

    fun initPermission() {
        askPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE) {
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "已获取全部权限")
        }
    }

    private fun setCurrentLanguage(language: String, type: Int) {
        SP.languageStr = language
        SP.language = type
        CommonUtil.configLanguage(this, type)
        // 1001 is the request code; onActivityResult reacts to any returning result without
        // checking it.
        startActivityForResult<MainActivity>(1001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(Activity.RESULT_OK, Intent())
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

}
