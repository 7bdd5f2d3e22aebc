// Stand-in for me.yokeyword.fragmentation.SupportActivity (Fragmentation library): written from this
// app's calls; fragments are added, shown and hidden through the support FragmentManager.
package me.yokeyword.fragmentation

import android.support.v7.app.AppCompatActivity

open class SupportActivity : AppCompatActivity() {

    /** Adds all fragments into the container and hides every one but fragments[showPosition]. */
    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg fragments: SupportFragment?) {
        val ft = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, f ->
            if (f != null) {
                ft.add(containerId, f, f.javaClass.name)
                if (i != showPosition) ft.hide(f)
            }
        }
        ft.commitAllowingStateLoss()
    }

    fun showHideFragment(show: SupportFragment?, hide: SupportFragment?) {
        if (show == null || show === hide) return
        val ft = supportFragmentManager.beginTransaction().show(show)
        if (hide != null) ft.hide(hide)
        ft.commitAllowingStateLoss()
    }

    fun <T : SupportFragment> findFragment(fragmentClass: Class<T>): T? =
        fragmentClass.cast(supportFragmentManager.findFragmentByTag(fragmentClass.name))
}
