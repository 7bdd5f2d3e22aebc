/*
 * Holds one exhibit's summary in mutable fields; unlike Exhibit, it is not Serializable.
 */
package com.calvonex.smart.wl.m.bean

/**
 * Because every field is var, changing one also changes equals and hashCode.
 */
data class ExhibitBean(var exhibit_id: Int,
                       var exhibit_img: String,
                       var exhibit_name: String,
                       var exhibit_list_app: String,

                       var audio: String,
                       var look_num: Int,
                       var like_num: Int,
                       var exhibit_num: String
)
