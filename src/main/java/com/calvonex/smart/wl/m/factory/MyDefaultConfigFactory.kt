/*
 * Adds nothing to DefaultConfigFactory; debug goes straight to its constructor.
 */
package com.calvonex.smart.wl.m.factory

import com.calvonex.library.ble.factory.DefaultConfigFactory

class MyDefaultConfigFactory(debug: Boolean) : DefaultConfigFactory(debug)
