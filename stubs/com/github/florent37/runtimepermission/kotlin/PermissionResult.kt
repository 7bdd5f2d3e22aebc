// Stand-in for the RuntimePermission library's Kotlin askPermission: written from this app's calls.
package com.github.florent37.runtimepermission.kotlin

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

/**
 * Unlike the library's result, this one carries no accepted, denied or forever-denied lists and
 * cannot ask again or open settings; the blocks only learn whether every permission was granted.
 */
class PermissionResult internal constructor(private val acceptedBlock: (PermissionResult) -> Unit) {

    private var declinedBlock: ((PermissionResult) -> Unit)? = null

    fun onDeclined(block: (PermissionResult) -> Unit): PermissionResult {
        declinedBlock = block
        return this
    }

    internal fun deliver(allGranted: Boolean) {
        if (allGranted) acceptedBlock(this) else declinedBlock?.invoke(this)
    }
}

fun FragmentActivity.askPermission(vararg permissions: String, acceptedblock: (PermissionResult) -> Unit): PermissionResult {
    val result = PermissionResult(acceptedblock)
    val missing = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
    if (missing.isEmpty()) {
        result.deliver(true)
    } else {
        val fragment = PermissionFragment()
        fragment.result = result
        fragment.permissions = missing.toTypedArray()
        supportFragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss()
    }
    return result
}

fun Fragment.askPermission(vararg permissions: String, acceptedblock: (PermissionResult) -> Unit): PermissionResult =
    requireActivity().askPermission(*permissions, acceptedblock = acceptedblock)

class PermissionFragment : Fragment() {

    internal var result: PermissionResult? = null
    internal var permissions: Array<String> = emptyArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        // Re-created after the process was lost, it has no one to answer to.
        if (result == null) fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        else requestPermissions(permissions, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        // An interrupted request comes back with no results and counts as declined.
        val allGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        result?.deliver(allGranted)
        result = null
    }
}
