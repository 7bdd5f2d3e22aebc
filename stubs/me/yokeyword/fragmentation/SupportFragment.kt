// Stand-in for me.yokeyword.fragmentation.SupportFragment (Fragmentation library): written from this app's calls.
package me.yokeyword.fragmentation

import android.content.Context
import android.support.v4.app.Fragment

/**
 * Visibility here follows only resume, pause and hide; Fragmentation also weighs user-visible
 * hints and parent fragments.
 */
open class SupportFragment : Fragment() {

    lateinit var _mActivity: SupportActivity

    private var supportVisible = false

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        _mActivity = activity as SupportActivity
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) dispatchSupportVisible(true)
    }

    override fun onPause() {
        super.onPause()
        dispatchSupportVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) dispatchSupportVisible(!hidden)
    }

    private fun dispatchSupportVisible(visible: Boolean) {
        if (visible == supportVisible) return
        supportVisible = visible
        if (visible) onSupportVisible() else onSupportInvisible()
    }

    open fun onSupportVisible() {}

    open fun onSupportInvisible() {}
}
