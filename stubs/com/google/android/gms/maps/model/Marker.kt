// Stand-in for Google Maps SDK (play-services-maps, not usable here): a marker the map keeps (not
// drawn), and the options it is added with. showInfoWindow() asks the map's InfoWindowAdapter for
// the window's view, so the app's view code runs.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class MarkerOptions {
    var position: LatLng? = null; private set
    var title: String? = null; private set
    var snippet: String? = null; private set
    var icon: BitmapDescriptor? = null; private set
    var anchorU = 0.5f; private set
    var anchorV = 1f; private set

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String?) = apply { this.title = title }
    fun snippet(snippet: String?) = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
}

class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    var position: LatLng = requireNotNull(options.position) { "no position in MarkerOptions" }
    var title: String? = options.title
    var snippet: String? = options.snippet
    var tag: Any? = null
    var isVisible: Boolean = true

    /** As a tap on the marker does: the map shows its info window. */
    fun showInfoWindow() = map.showInfoWindow(this)

    /** Takes the marker off the map; later calls do nothing. */
    fun remove() = map.removeMarker(this)
}
