// Stand-in for the maker's BLE beacon library: written from this app's calls; there is no BLE device,
// so the manager only keeps its settings and readings arrive through BleObserver.notifyChange.
package com.calvonex.library.ble

import android.content.Context
import com.calvonex.library.ble.factory.DefaultCalculateFactory
import com.calvonex.library.ble.factory.DefaultConfigFactory

class BleManager(val context: Context, val scanPeriod: Long, val betweenScanPeriod: Long, val debug: Boolean,
                 val config: DefaultConfigFactory, val calculate: DefaultCalculateFactory)
