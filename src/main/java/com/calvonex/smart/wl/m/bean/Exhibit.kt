package com.calvonex.smart.wl.m.bean

import java.io.Serializable

/**
 * Java serialization writes every property, so each must stay serializable, and the list held in
 * exhibit_imgs must be a serializable implementation at runtime. No serialVersionUID is declared,
 * so changing the fields changes the computed one.
 */
data class Exhibit(val exhibit_id: Int,//:展项ID,
                   val exhibit_name: String,//:展项名称,
                   val exhibit_icon1: String,//:icon图,
                   val exhibit_list_app: String,//:首页展示的图片,
                   val map_id: Int, //:地图ID
                   val x: Double,//:X轴,
                   val y: Double,//:Y轴,
                   val content: String,//:介绍,
                   val timelong: String,//:视频时长,
                   val audiotime: String,//:音频时长,
                   val audio: String,//:音频,
                   val like_num: Int,//:点赞,
                   val look_num: Int,//:点击量,
                   val exhibit_imgs: List<String>,//展项图片
                   val content_url: String, //:h5地址,

                   val share_url: String,//分享的地址
                   val is_like: Int, //是否点赞
                   val is_collection: Int,//是否收藏
                   val desc: String,//分享的内容
                   val exhibition_name: String,//展区名称（如：致敬改革开放）
                   val auto_string: String) : Serializable
