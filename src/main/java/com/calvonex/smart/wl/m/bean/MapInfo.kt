/*
 * Size of one floor's map; map_id names the floor.
 */
package com.calvonex.smart.wl.m.bean

data class MapInfo(val map_id: Int,//:地图ID（楼层）
                   val width: Double,//:地图宽
                   val height: Double)//:地图高
