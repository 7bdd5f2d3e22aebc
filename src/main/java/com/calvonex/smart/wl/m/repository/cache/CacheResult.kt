package com.calvonex.smart.wl.m.repository.cache

/**
 * A value with where it came from: the server, or the cache when the server failed.
 */
class CacheResult<T>(val data: T, val fromCache: Boolean)
