/*
 * Takes any number of values of T in one call.
 */
package com.calvonex.smart.wl.m.util

interface Callback<T> {
    fun call(vararg s: T)
}
