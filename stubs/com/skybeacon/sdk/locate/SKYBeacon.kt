// Stand-in for the beacon SDK's beacon type: written from this app's calls; type only.
package com.skybeacon.sdk.locate

class SKYBeacon
