// Stand-in for the maker's BLE beacon library (scan settings and distance calculation): written from
// this app's calls; the app's factories extend these.
package com.calvonex.library.ble.factory

open class DefaultConfigFactory(val debug: Boolean)

open class DefaultCalculateFactory(val debug: Boolean)
