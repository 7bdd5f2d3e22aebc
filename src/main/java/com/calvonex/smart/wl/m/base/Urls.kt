package com.calvonex.smart.wl.m.base

/**
 * The server address comes from the museum.server.url system property, else this machine.
 */
val SERVER_URL: String = System.getProperty("museum.server.url") ?: "http://127.0.0.1:18765"
val BASE_URL_API = "$SERVER_URL/api/"
val BASE_URL_IMG = SERVER_URL
val BASE_URL_MAP = "$SERVER_URL/map/"
