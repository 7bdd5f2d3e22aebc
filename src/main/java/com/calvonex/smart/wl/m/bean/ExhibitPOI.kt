package com.calvonex.smart.wl.m.bean

/**
 * One map point. Its floor is the map_id of its first exhibit.
 */
data class ExhibitPOI(val autonum: Int,//:信标编号
                      val x: Double,//:X轴
                      val y: Double,//:Y轴
                      val exhibit_count: Int,//:展项数量
                      val exhibit: List<Exhibit>)//:该点的展项
