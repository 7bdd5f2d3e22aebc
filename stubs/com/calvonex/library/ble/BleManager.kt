// Stand-in for the maker's BLE beacon library: written from this app's calls; no BLE device.
package com.calvonex.library.ble

import android.content.Context
import com.calvonex.library.ble.factory.DefaultCalculateFactory
import com.calvonex.library.ble.factory.DefaultConfigFactory

class BleManager(context: Context, scanPeriod: Long, betweenScanPeriod: Long, debug: Boolean,
                 config: DefaultConfigFactory, calculate: DefaultCalculateFactory)
