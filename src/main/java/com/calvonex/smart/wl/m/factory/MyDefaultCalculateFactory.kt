/*
 * Adds nothing to DefaultCalculateFactory; debug goes straight to its constructor.
 */
package com.calvonex.smart.wl.m.factory

import com.calvonex.library.ble.factory.DefaultCalculateFactory

class MyDefaultCalculateFactory(debug: Boolean) : DefaultCalculateFactory(debug)
