// Stand-in for the maker's TileView tile loader: written from this app's calls; type only.
package com.calvonex.frame.tileview.bitmaploader

import com.qozix.tileview.graphics.BitmapProvider

class HttpBitmapProviderWithPicasso : BitmapProvider
