/*
 * Splash screen: it makes the status bar translucent, then after a one-second timer opens
 * LanguageActivity and finishes itself, so it leaves the back stack.
 */
package com.calvonex.smart.wl.m.ui.ac

import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.jaeger.library.StatusBarUtil
import io.reactivex.Flowable
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {
    override fun initData() {

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        Flowable.timer(1, TimeUnit.SECONDS).subscribe {
            startActivity<LanguageActivity>()
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }
}
