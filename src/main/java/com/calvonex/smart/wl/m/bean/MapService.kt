/*
 * A service icon and where it sits on the map.
 */
package com.calvonex.smart.wl.m.bean

data class MapService(val img: String,//:服务图标
                      val x: Double,//:X轴
                      val y: Double)//:Y轴
