/*
 * Persists the search history as one SearchRecord, starting empty, with the Gson type token giving
 * its full type for conversion.
 */
package com.calvonex.smart.wl.m.util

import com.google.gson.reflect.TypeToken
import com.calvonex.smart.wl.m.bean.SearchRecord
import com.calvonex.zwf.okpreference.PreferenceHolder

/**
 * desc: 保存搜索相关
 */
object SearchConfig : PreferenceHolder() {

    var searchRecord: SearchRecord by bindToPreferenceField(SearchRecord(
        mutableListOf()), object : TypeToken<SearchRecord>() {}.type, "searchRecord")
}
