// Stand-in for the maker's BLE beacon library (listener): written from this app's calls.
package com.calvonex.library.ble.observer

import com.skybeacon.sdk.locate.SKYBeacon

interface OnBleChangeListener {
    fun onNumChange(num: Int, rssi: Int, dis: Double)

    fun onBeaconsChange(beacons: MutableList<SKYBeacon>?)
}
