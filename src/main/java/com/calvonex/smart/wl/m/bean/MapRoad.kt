/*
 * A route on the map, given as one image address.
 */
package com.calvonex.smart.wl.m.bean

data class MapRoad(val road_img: String)//:路线图片
