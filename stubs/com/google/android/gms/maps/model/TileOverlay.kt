// Stand-in for Google Maps SDK (play-services-maps, not usable here): tile overlays the map keeps
// with their TileProvider, visibility and transparency. No tiles are fetched or drawn: the
// stand-in never calls TileProvider.getTile.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/** Supplies the tile image for x, y at a zoom level; null means "not available yet, ask again". */
fun interface TileProvider {
    fun getTile(x: Int, y: Int, zoom: Int): Tile?

    companion object {
        /** Means "there is no tile here". */
        @JvmField val NO_TILE: Tile = Tile(-1, -1, null)
    }
}

/** A tile image: [data] holds the encoded image (PNG, JPEG, ...). */
class Tile(@JvmField val width: Int, @JvmField val height: Int, @JvmField val data: ByteArray?)

class TileOverlayOptions {
    var tileProvider: TileProvider? = null; private set
    var fadeIn = true; private set

    fun tileProvider(tileProvider: TileProvider) = apply { this.tileProvider = tileProvider }
    fun fadeIn(fadeIn: Boolean) = apply { this.fadeIn = fadeIn }
}

class TileOverlay internal constructor(private val map: GoogleMap, options: TileOverlayOptions) {
    /** Stand-in only (the SDK has no getter): the provider the overlay was added with. */
    val tileProvider: TileProvider = requireNotNull(options.tileProvider) { "TileOverlayOptions has no TileProvider" }
    var isVisible: Boolean = true
    var fadeIn: Boolean = options.fadeIn
    var transparency: Float = 0f; private set

    /** @throws IllegalArgumentException outside [0, 1]. */
    fun setTransparency(transparency: Float) {
        require(transparency in 0f..1f) { "Transparency must be in the range [0..1]" }
        this.transparency = transparency
    }

    /** There is no tile cache to clear. */
    fun clearTileCache() {}

    fun remove() = map.removeTileOverlay(this)
}
