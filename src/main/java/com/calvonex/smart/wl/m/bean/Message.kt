/*
 * One message in the user's list: title, content and time.
 */
package com.calvonex.smart.wl.m.bean

data class Message(val title: String,//:标题
                   val content: String,//:内容
                   val time: String)//:时间
