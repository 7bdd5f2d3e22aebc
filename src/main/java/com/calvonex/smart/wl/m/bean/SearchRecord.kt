package com.calvonex.smart.wl.m.bean

/**
 * Searched keywords, most recent first.
 */
data class SearchRecord(val list: MutableList<String>)
