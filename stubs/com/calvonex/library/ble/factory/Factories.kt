// Stand-in for the maker's BLE beacon library (factories): written from this app's calls.
package com.calvonex.library.ble.factory

open class DefaultConfigFactory(debug: Boolean)

open class DefaultCalculateFactory(debug: Boolean)
