/*
 * Address of the page that shows the questions.
 */
package com.calvonex.smart.wl.m.bean

data class Question(val url: String)//:问题页面地址
