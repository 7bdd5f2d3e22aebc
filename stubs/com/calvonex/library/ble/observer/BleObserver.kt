// Stand-in for the maker's BLE beacon library (observer): written from this app's calls.
package com.calvonex.library.ble.observer

object BleObserver {
    private val listeners = mutableSetOf<OnBleChangeListener>()

    fun registerBleChangeListener(listener: OnBleChangeListener) {
        listeners.add(listener)
    }

    fun unregisterBleChangeListener(listener: OnBleChangeListener) {
        listeners.remove(listener)
    }

    fun notifyChange(num: Int, rssi: Int, distance: Double) {
        for (listener in listeners.toList()) listener.onNumChange(num, rssi, distance)
    }
}
