// Stand-in for com.github.florent37.runtimepermission.kotlin.PermissionException (RuntimePermission
// library): written from this app's calls, which only catch it; as in the library, the callback form of
// askPermission reports a refusal through onDeclined and does not throw it.
package com.github.florent37.runtimepermission.kotlin

class PermissionException : Exception()
