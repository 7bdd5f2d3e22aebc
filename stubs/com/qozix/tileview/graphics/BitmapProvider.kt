// Stand-in for com.qozix.tileview.graphics.BitmapProvider (TileView library): written from this app's calls.
package com.qozix.tileview.graphics

interface BitmapProvider
