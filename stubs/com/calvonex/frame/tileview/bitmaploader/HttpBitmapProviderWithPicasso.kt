// Stand-in for the maker's TileView tile loader: written from this app's calls; fetches a tile's
// image over HTTP through Picasso (called off the main thread), null when it cannot be had.
package com.calvonex.frame.tileview.bitmaploader

import android.content.Context
import android.graphics.Bitmap
import com.qozix.tileview.graphics.BitmapProvider
import com.qozix.tileview.tiles.Tile
import com.squareup.picasso.Picasso

class HttpBitmapProviderWithPicasso : BitmapProvider {
    override fun getBitmap(tile: Tile, context: Context): Bitmap? {
        val pattern = tile.data as? String ?: return null
        return try {
            Picasso.with(context).load(String.format(pattern, tile.column, tile.row)).get()
        } catch (e: Exception) {
            null
        }
    }
}
