/*
 * One exhibition as listed: its id, name, image, where it is held and when.
 */
package com.calvonex.smart.wl.m.bean

data class ThemeBean(val exhibition_id: Int,//:展览ID
                     val exhibition_name: String,//:展览名称
                     val exhibition_img: String,//:展览图片
                     val exhibition_address: String,//:展览地点
                     val exhibition_date: String)//:展览时间
