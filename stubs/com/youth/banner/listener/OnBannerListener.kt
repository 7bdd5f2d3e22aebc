// Stand-in for com.youth.banner.listener.OnBannerListener (youth Banner library): written from this app's calls.
package com.youth.banner.listener

fun interface OnBannerListener {
    fun OnBannerClick(position: Int)
}
