package com.calvonex.smart.wl.m.repository.cache.stategy

import com.calvonex.smart.wl.m.repository.cache.CacheResult
import com.calvonex.smart.wl.m.repository.cache.RxCache

import io.reactivex.Observable

import java.lang.reflect.Type

object CacheStrategy {

    /**
     * The remote value is stored and passed on; on error the stored value is used, and with none
     * the error goes on.
     */
    fun firstRemote(): IObservableStrategy = object : IObservableStrategy {
        override fun <T> execute(rxCache: RxCache, key: String, source: Observable<T>, type: Type): Observable<CacheResult<T>> {
            return source.map { value ->
                rxCache.save(key, value, type)
                CacheResult(value, false)
            }.onErrorResumeNext { e: Throwable ->
                val cached = rxCache.load<T>(key, type)
                if (cached == null) Observable.error(e) else Observable.just(CacheResult(cached, true))
            }
        }
    }
}
