// Stand-in for com.qozix.tileview.tiles.Tile (TileView library): written from this app's calls; one
// tile of a detail level, data being that level's pattern (TileView.addDetailLevel).
package com.qozix.tileview.tiles

class Tile(val column: Int, val row: Int, val data: Any?)
