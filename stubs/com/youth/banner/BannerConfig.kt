// Stand-in for com.youth.banner.BannerConfig (youth Banner library): written from this app's calls.
package com.youth.banner

object BannerConfig {
    const val NOT_INDICATOR = 0
}
