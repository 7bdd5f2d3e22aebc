// Stand-in for me.yokeyword.fragmentation.SupportActivity (Fragmentation library): written from this app's calls.
package me.yokeyword.fragmentation

import android.support.v7.app.AppCompatActivity

open class SupportActivity : AppCompatActivity() {

    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg fragments: SupportFragment?) {
        val ft = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, f ->
            ft.add(containerId, f!!, f.javaClass.name)
            if (i != showPosition) ft.hide(f)
        }
        ft.commitAllowingStateLoss()
    }

    /**
     * A null hide throws here; the library then hides every other fragment.
     */
    fun showHideFragment(show: SupportFragment?, hide: SupportFragment?) {
        supportFragmentManager.beginTransaction().show(show!!).hide(hide!!).commitAllowingStateLoss()
    }

    fun <T : SupportFragment> findFragment(fragmentClass: Class<T>): T? =
        fragmentClass.cast(supportFragmentManager.findFragmentByTag(fragmentClass.name))
}
