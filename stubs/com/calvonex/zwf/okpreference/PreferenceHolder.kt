// Stand-in for the maker's preference library: written from this app's calls.
package com.calvonex.zwf.okpreference

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class PreferenceHolder {
    protected fun <T> bindToPreferenceField(default: T, type: Type, key: String): ReadWriteProperty<PreferenceHolder, T> =
            object : ReadWriteProperty<PreferenceHolder, T> {
                override fun getValue(thisRef: PreferenceHolder, property: KProperty<*>): T =
                        prefs.getString(key, null)?.let { gson.fromJson<T>(it, type) } ?: default

                override fun setValue(thisRef: PreferenceHolder, property: KProperty<*>, value: T) {
                    prefs.edit().putString(key, gson.toJson(value, type)).apply()
                }
            }

    companion object {
        private val gson = Gson()
        private lateinit var prefs: SharedPreferences

        fun setContext(context: Context) {
            prefs = context.getSharedPreferences("PreferenceHolder", Context.MODE_PRIVATE)
        }
    }
}
