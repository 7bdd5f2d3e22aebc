// Stand-in for the maker's BLE beacon library (observer): written from this app's calls; a beacon
// reading is delivered with notifyChange.
package com.calvonex.library.ble.observer

object BleObserver {
    private val listeners = mutableListOf<OnBleChangeListener>()

    fun registerBleChangeListener(listener: OnBleChangeListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun unregisterBleChangeListener(listener: OnBleChangeListener) {
        listeners.remove(listener)
    }

    fun notifyChange(num: Int, rssi: Int, distance: Double) {
        for (listener in listeners.toList()) listener.onNumChange(num, rssi, distance)
    }
}
