package com.calvonex.smart.wl.m.repository.convert

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.calvonex.smart.wl.m.repository.exception.ServerException

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Reads the {status, msg, data} envelope. Status 200 is success; any other status becomes a
 * ServerException carrying the server's msg. Request bodies need no converter here: RequestBody
 * parts use Retrofit's built-in one and @Field strings its string converter.
 */
class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        return Converter<ResponseBody, Any> { body ->
            body.use {
                val json = gson.fromJson(it.charStream(), JsonObject::class.java)
                val status = json.get("status")?.asInt ?: -1
                if (status != SUCCESS) {
                    val msg = json.get("msg")
                    throw ServerException(status, if (msg == null || msg.isJsonNull) "" else msg.asString)
                }
                gson.fromJson<Any>(json, type)
            }
        }
    }

    companion object {
        const val SUCCESS = 200

        fun create(): GsonConverterFactory = GsonConverterFactory(Gson())
    }
}
