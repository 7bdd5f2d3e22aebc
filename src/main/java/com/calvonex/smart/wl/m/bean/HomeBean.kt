/*
 * Home screen data: banner image addresses, halls and featured exhibits.
 */
package com.calvonex.smart.wl.m.bean

data class HomeBean(val banner: List<String>,//:轮播图地址
                    val theme: List<ThemeBean>,//:展厅
                    val exhibit: List<ExhibitBean>)//:精品展项
