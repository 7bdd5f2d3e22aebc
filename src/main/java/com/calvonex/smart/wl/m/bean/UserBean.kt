package com.calvonex.smart.wl.m.bean

data class UserBean(val uid: Int,//:用户ID
                    val api_token: String,//:令牌
                    val nickname: String,//:昵称
                    val avatar: String,//:头像（相对地址）
                    val phone: String)//:手机号
