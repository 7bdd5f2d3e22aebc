// Stand-in for the maker's TileView tile loader: written from this app's calls, which only hand it to
// TileView.setBitmapProvider; the TileView stand-in renders no tiles, so it loads none.
package com.calvonex.frame.tileview.bitmaploader

import com.qozix.tileview.graphics.BitmapProvider

class HttpBitmapProviderWithPicasso : BitmapProvider
