/*
 * Holds a server reply's status code, message and typed payload. Each getter asserts non-null with
 * !!, so it throws NullPointerException while its field is still null.
 */
package com.calvonex.smart.wl.m.repository.api

import com.calvonex.frame.update.model.VersionInfo

class ApiResponse<T>(private var status: Int?, private var msg: String?, private var data: T?) {

    fun getCode(): Int = status!!

    fun setCode(code: Int) {
        this.status = code
    }

    fun getMsg(): String = msg!!

    fun setMsg(msg: String) {
        this.msg = msg
    }

    fun getDatas(): T = data!!

    fun setDatas(datas: T) {
        this.data = datas
    }

    //版本信息
    private var versionInfo: VersionInfo? = null

    override fun toString(): String {
        val buffer = StringBuffer()
        buffer.append("status=" + status + " reason=" + msg)
        // The result part is added only for non-null data, e.g. status=0 reason=ok.
        if (data != null) buffer.append(" result:" + data)
        return buffer.toString()
    }
}
