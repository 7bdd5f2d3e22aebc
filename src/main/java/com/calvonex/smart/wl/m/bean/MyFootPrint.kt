package com.calvonex.smart.wl.m.bean

/**
 * The visits of one date.
 */
data class MyFootPrint(val date: String,//:日期
                       val exhibition_count: Int,//:展览数
                       val exhibit_count: Int,//:展项数
                       val list: List<Exhibit>)//:看过的展项
