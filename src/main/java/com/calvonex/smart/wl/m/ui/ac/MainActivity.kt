/*
 * Hosts five root tab fragments in one container and switches between them from two radio groups,
 * while also owning a player connection delegate for the player library. On first creation
 * initFragment builds and loads all five fragments; on restore it looks them up again. After that,
 * changeFragment shows one fragment and hides the last shown, tracked by nowPosition and
 * prePosition. The two radio groups act as one selection: checking a button in one clears the
 * other, with rgFlag keeping that clearing from re-entering the handler. On first launch a privacy
 * dialog must be accepted, and refusing it or pressing back ends the activity with RESULT_OK.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import com.calvonex.frame.hdplayer.IPlayerConnection
import com.calvonex.frame.hdplayer.PlayerConnectionDelegate
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BASE_URL_IMG
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.ui.fg.ARFragment
import com.calvonex.smart.wl.m.ui.fg.FirstFragment
import com.calvonex.smart.wl.m.ui.fg.InfoFragment
import com.calvonex.smart.wl.m.ui.fg.MapFragment
import com.calvonex.smart.wl.m.ui.fg.MineFragment
import com.calvonex.smart.wl.m.util.SP
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder

import me.yokeyword.fragmentation.SupportFragment

class MainActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener, IPlayerConnection {

    /**
     * Indices into mFragments. The order matches the loadMultipleRootFragment arguments, so FIRST
     * is the fragment shown at start.
     */
    companion object {
        private const val FIRST = 0
        private const val SECOND = 1
        private const val THIRD = 2
        private const val FOURTH = 3
        private const val FIFTH = 4
    }

    /**
     * Five slots, one per tab, filled in initFragment before any tab switch reads them.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(5)
    /**
     * Kept so onResume can rebuild the delegate with the same saved state that was passed at
     * creation.
     */
    var mBundle: Bundle? = null
    lateinit var mDelegate: PlayerConnectionDelegate
    override fun getPlayerDelegate(): PlayerConnectionDelegate = mDelegate
    /**
     * mDelegate is built here, before onResume, because getPlayerDelegate and onResume both read
     * the lateinit field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBundle = savedInstanceState
        mDelegate = PlayerConnectionDelegate(this)
        mDelegate.onCreate(savedInstanceState)
    }

    override fun initFragment(savedInstanceState: Bundle?) {
        super.initFragment(savedInstanceState)
        // A null bundle means a fresh start, so the fragments are created and attached. Otherwise
        // the fragment manager already holds them, and they are fetched by class so no duplicates
        // are added.
        if (savedInstanceState == null) {
            mFragments[FIRST] = FirstFragment.newInstance()
            mFragments[SECOND] = MapFragment.newInstance()
            mFragments[THIRD] = ARFragment.newInstance()
            mFragments[FOURTH] = InfoFragment.newInstance()
            mFragments[FIFTH] = MineFragment.newInstance()
            loadMultipleRootFragment(
                R.id.fl_all,
                FIRST,
                mFragments[FIRST],
                mFragments[SECOND],
                mFragments[THIRD],
                mFragments[FOURTH],
                mFragments[FIFTH]
            )
        } else {
            mFragments[FIRST] = findFragment(FirstFragment::class.java)
            mFragments[SECOND] = findFragment(MapFragment::class.java)
            mFragments[THIRD] = findFragment(ARFragment::class.java)
            mFragments[FOURTH] = findFragment(InfoFragment::class.java)
            mFragments[FIFTH] = findFragment(MineFragment::class.java)
        }
        // Checking rb_exhibits fires onCheckedChanged, which calls changeFragment(FIRST). Since
        // nowPosition already starts at 0, this causes no show or hide.
        findViewById<RadioGroup>(R.id.rg_bottom).setOnCheckedChangeListener(this)
        findViewById<RadioGroup>(R.id.rg_guide).setOnCheckedChangeListener(this)
        findViewById<RadioGroup>(R.id.rg_bottom).check(R.id.rb_exhibits)
    }

    /**
     * Each resume releases the current delegate and builds a fresh one from the bundle saved in
     * onCreate.
     */
    override fun onResume() {
        super.onResume()
        mDelegate.onDestroy()
        mDelegate = PlayerConnectionDelegate(this)
        mDelegate.onCreate(mBundle)
    }

    override fun initData() {

        // SP.first stays true until the user accepts the dialog, so the dialog reappears on every
        // launch until then.
        if (SP.first) {
            privateDialog()
        }
    }

    private fun privateDialog() {
        // setOutCancel(false) keeps a tap outside from dismissing the dialog, so the user must
        // pick one of the two buttons.
        NiceDialog.init().setLayoutId(R.layout.dialog_private).setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                holder.getView<TextView>(R.id.tvNo).setOnClickListener {
                    dialog.dismiss()
                    // Refusing closes the activity with the same result as the back key.
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
                holder.getView<TextView>(R.id.tvSure).setOnClickListener {
                    // Stored before dismissing so the dialog is not shown on later launches.
                    SP.first = false
                    dialog.dismiss()
                }
                val tvContent2 = holder.getView<TextView>(R.id.tvContent2)
                val content = SpannableString(getString(R.string.privateContent))
                // Every language branch applies the same color and click span to characters 54
                // through 59 of the localized text; end index 60 is exclusive.
                if (SP.language == 2) {
                    content.setSpan(ForegroundColorSpan(Color.parseColor("#2395FF")), 54, 60, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    content.setSpan(MyClickableSpan(), 54, 60, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                } else if (SP.language == 3) {
                    content.setSpan(ForegroundColorSpan(Color.parseColor("#2395FF")), 54, 60, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    content.setSpan(MyClickableSpan(), 54, 60, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                } else if (SP.language == 4) {
                    content.setSpan(ForegroundColorSpan(Color.parseColor("#2395FF")), 54, 60, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    content.setSpan(MyClickableSpan(), 54, 60, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                } else {
                    content.setSpan(ForegroundColorSpan(Color.parseColor("#2395FF")), 54, 60, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    content.setSpan(MyClickableSpan(), 54, 60, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                // Without LinkMovementMethod the TextView would not route taps to the
                // ClickableSpan.
                tvContent2.movementMethod = LinkMovementMethod.getInstance()
                tvContent2.text = content

            }
        }).setDimAmount(0.5f).setOutCancel(false).show(supportFragmentManager)
    }

    @SuppressLint("ResourceType")
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {

        // clearCheck reports -1 to the listener, and rgFlag is true while this handler clears the
        // other group. Together these guards keep that clearing from switching tabs a second time.
        if (checkedId > -1 && !rgFlag) {
            if (group == findViewById<RadioGroup>(R.id.rg_bottom)) {
                rgFlag = true
                findViewById<RadioGroup>(R.id.rg_guide).clearCheck()
                rgFlag = false
            } else if (group == findViewById<RadioGroup>(R.id.rg_guide)) {
                rgFlag = true
                findViewById<RadioGroup>(R.id.rg_bottom).clearCheck()
                rgFlag = false
            }
            // Both guide buttons, one per group, map to the same THIRD fragment, so the two groups
            // together work as a single tab bar.
            when (checkedId) {
                R.id.rb_exhibits -> {
                    changeFragment(FIRST)
                }
                R.id.rb_service -> {
                    changeFragment(SECOND)
                }
                R.id.rb_guide -> {
                    changeFragment(THIRD)
                }
                R.id.rb_second_guide -> {
                    changeFragment(THIRD)
                }
                R.id.rb_mine -> {
                    changeFragment(FIFTH)
                }
                R.id.rb_educate -> {
                    changeFragment(FOURTH)
                }
            }
        }

    }

    /**
     * nowPosition is the tab currently shown and prePosition the one hidden by the last switch;
     * both start at FIRST.
     */
    private var nowPosition = 0
    private var prePosition = 0
    private var rgFlag = false

    /**
     * Reselecting the current tab does nothing. Otherwise, for example going from 0 to rb_mine,
     * prePosition becomes 0 and nowPosition 4, so fragment 4 is shown while fragment 0 is hidden.
     */
    private fun changeFragment(i: Int) {
        if (nowPosition != i) {
            prePosition = nowPosition
            nowPosition = i
            showHideFragment(mFragments[nowPosition], mFragments[prePosition])
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mDelegate.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Only the first back key event finishes the activity, not auto-repeats, so back never steps
     * between tabs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event!!.repeatCount == 0) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The empty updateDrawState skips the default link styling, so the span text keeps the
     * ForegroundColorSpan color and gets no underline.
     */
    inner class MyClickableSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {

        }

        /**
         * Opens the privacy page titled with the localized string. For SP.language 2 the URL ends
         * in "/api/yszc?p=i&language=2".
         */
        override fun onClick(widget: View) {
            val privacy = getString(R.string.privacy_policy)
            HomeWebActivity.open(
                this@MainActivity, privacy,
                BASE_URL_IMG + "/api/yszc?p=i&language=" + SP.language.toString()
            )
        }
    }
}
