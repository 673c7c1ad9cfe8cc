// Stand-in for Google Maps SDK (play-services-maps, not usable here): a polyline the map keeps (not
// drawn), and the options it is added with.
package com.google.android.gms.maps.model

import android.graphics.Color
import com.google.android.gms.maps.GoogleMap

class PolylineOptions {
    private val pointList = ArrayList<LatLng>()
    val points: List<LatLng> get() = pointList
    var color: Int = Color.BLACK; private set
    var width: Float = 10f; private set
    var isGeodesic = false; private set
    var isVisible = true; private set
    var zIndex = 0f; private set

    fun add(point: LatLng) = apply { pointList.add(point) }
    fun add(vararg points: LatLng) = apply { pointList.addAll(points) }
    fun addAll(points: Iterable<LatLng>) = apply { pointList.addAll(points) }
    fun color(color: Int) = apply { this.color = color }
    fun width(width: Float) = apply { this.width = width }
    fun geodesic(geodesic: Boolean) = apply { isGeodesic = geodesic }
    fun visible(visible: Boolean) = apply { isVisible = visible }
    fun zIndex(zIndex: Float) = apply { this.zIndex = zIndex }
}

class Polyline internal constructor(private val map: GoogleMap, options: PolylineOptions) {
    var points: List<LatLng> = options.points.toList()
        set(value) { field = value.toList() }
    var color: Int = options.color
    var width: Float = options.width
    var isGeodesic: Boolean = options.isGeodesic
    var isVisible: Boolean = options.isVisible
    var zIndex: Float = options.zIndex
    var tag: Any? = null

    fun remove() = map.removePolyline(this)
}
