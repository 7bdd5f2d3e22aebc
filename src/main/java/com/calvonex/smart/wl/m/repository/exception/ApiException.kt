/*
 * Joins a code and message with '#', e.g. "404#Not found".
 */
package com.calvonex.smart.wl.m.repository.exception

fun getApiExceptionMessage(resultCode: Int, msg: String): String {

    return "$resultCode#$msg"
}
