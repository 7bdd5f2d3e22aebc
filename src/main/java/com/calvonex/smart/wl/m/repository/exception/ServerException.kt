package com.calvonex.smart.wl.m.repository.exception

/**
 * A response whose status is not success. The message is "code#msg"; msg alone is the server's text.
 */
class ServerException(val code: Int, val msg: String) : RuntimeException(getApiExceptionMessage(code, msg))
