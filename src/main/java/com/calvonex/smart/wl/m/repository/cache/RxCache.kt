/*
 * Gives strategies a place to save and read values. transformObservable hands the upstream, key
 * and type to the strategy, which calls save and load on this same instance.
 */
package com.calvonex.smart.wl.m.repository.cache

import com.google.gson.Gson
import com.calvonex.smart.wl.m.repository.cache.stategy.IObservableStrategy

import io.reactivex.ObservableTransformer

import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * Values are kept as JSON in memory, by key.
 */
class RxCache {
    private val gson = Gson()
    /**
     * Concurrent, so saves and loads from different threads can meet; a later save for a key
     * replaces the earlier one.
     */
    private val store = ConcurrentHashMap<String, String>()

    fun <T> transformObservable(key: String, type: Type, strategy: IObservableStrategy): ObservableTransformer<T, CacheResult<T>> {
        return ObservableTransformer { upstream -> strategy.execute(this, key, upstream, type) }
    }

    fun <T> save(key: String, value: T, type: Type) {
        store[key] = gson.toJson(value, type)
    }

    /**
     * Null when nothing was saved under key.
     */
    fun <T> load(key: String, type: Type): T? = store[key]?.let { gson.fromJson<T>(it, type) }

    companion object {
        /**
         * One instance shared by every caller of getDefault.
         */
        private val default = RxCache()

        fun getDefault(): RxCache = default
    }
}
