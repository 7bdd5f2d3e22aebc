// Stand-in for the RuntimePermission library's PermissionException: written from this app's calls.
package com.github.florent37.runtimepermission.kotlin

class PermissionException : Exception()
