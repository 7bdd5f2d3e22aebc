// Stand-in for com.qozix.tileview.graphics.BitmapProvider (TileView library): written from this app's calls.
package com.qozix.tileview.graphics

import android.content.Context
import android.graphics.Bitmap
import com.qozix.tileview.tiles.Tile

interface BitmapProvider {
    /** The image of one tile: tile.data is the level's pattern, its two %d take column and row. */
    fun getBitmap(tile: Tile, context: Context): Bitmap?
}
