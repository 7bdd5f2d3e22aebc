/*
 * Exhibition listings split into themed and temporary shows.
 */
package com.calvonex.smart.wl.m.bean

data class Exhibition(val theme: List<ThemeBean>,//:主题展览
                      val temporary: List<ThemeBean>)//:临时展览
