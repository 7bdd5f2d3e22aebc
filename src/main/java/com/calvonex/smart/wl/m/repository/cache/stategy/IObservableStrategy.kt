/*
 * Turns a source into one that emits CacheResults, using rxCache under key and type to store or
 * read values.
 */
package com.calvonex.smart.wl.m.repository.cache.stategy

import com.calvonex.smart.wl.m.repository.cache.CacheResult
import com.calvonex.smart.wl.m.repository.cache.RxCache

import io.reactivex.Observable

import java.lang.reflect.Type

interface IObservableStrategy {
    fun <T> execute(rxCache: RxCache, key: String, source: Observable<T>, type: Type): Observable<CacheResult<T>>
}
