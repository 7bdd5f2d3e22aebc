/*
 * One saved exhibit from the favourites list, with when it was saved.
 */
package com.calvonex.smart.wl.m.bean

data class Collect(val exhibit_id: Int,//:展项ID
                   val exhibit_name: String,//:展项名称
                   val exhibit_list_app: String,//:列表图片
                   val datetime: String)//:收藏时间
