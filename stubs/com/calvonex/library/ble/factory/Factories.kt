// Stand-in for the maker's BLE beacon library (scan settings and distance calculation): written from
// this app's calls; the app's factories extend these.
package com.calvonex.library.ble.factory

open class DefaultConfigFactory(debug: Boolean)

open class DefaultCalculateFactory(debug: Boolean)
