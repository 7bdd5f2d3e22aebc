package com.calvonex.smart.wl.m.util

import android.app.Activity

import com.just.agentweb.AgentWeb

/**
 * The object pages reach as "android". No page calls a method on it yet.
 */
class AndroidInterface(private val agentWeb: AgentWeb, private val activity: Activity)
