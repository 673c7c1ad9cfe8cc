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
    var alpha = 1f; private set
    var isVisible = true; private set
    var zIndex = 0f; private set

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String?) = apply { this.title = title }
    fun snippet(snippet: String?) = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
    fun alpha(alpha: Float) = apply { this.alpha = alpha }
    fun visible(visible: Boolean) = apply { isVisible = visible }
    fun zIndex(zIndex: Float) = apply { this.zIndex = zIndex }
}

class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    var position: LatLng = requireNotNull(options.position) { "no position in MarkerOptions" }
    var title: String? = options.title
    var snippet: String? = options.snippet
    var tag: Any? = null
    var isVisible: Boolean = options.isVisible
    var alpha: Float = options.alpha
    var zIndex: Float = options.zIndex

    /** Stand-in only (the SDK has no getter): the image set by the options or [setIcon]. */
    val icon: BitmapDescriptor? get() = iconValue
    private var iconValue: BitmapDescriptor? = options.icon
    /** Stand-in only: the anchor set by the options or [setAnchor]. */
    var anchorU: Float = options.anchorU; private set
    var anchorV: Float = options.anchorV; private set

    fun setIcon(icon: BitmapDescriptor?) { iconValue = icon }
    fun setAnchor(anchorU: Float, anchorV: Float) { this.anchorU = anchorU; this.anchorV = anchorV }

    val isInfoWindowShown: Boolean get() = map.infoWindowMarker === this
    fun showInfoWindow() = map.showInfoWindow(this)
    fun hideInfoWindow() { if (isInfoWindowShown) map.hideInfoWindow() }

    /** Takes the marker off the map; later calls do nothing. */
    fun remove() = map.removeMarker(this)
}
