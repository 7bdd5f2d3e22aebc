// Stand-in for com.qozix.tileview.graphics.BitmapProvider (TileView library): written from this app's
// calls; type only (the type TileView.setBitmapProvider takes).
package com.qozix.tileview.graphics

interface BitmapProvider
