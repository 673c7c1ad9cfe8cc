// Stand-in for Google Maps SDK (play-services-maps, not usable here): a polyline the map keeps (not
// drawn), and the options it is added with.
package com.google.android.gms.maps.model

import android.graphics.Color
import com.google.android.gms.maps.GoogleMap

class PolylineOptions {
    private val pointList = ArrayList<LatLng>()
    val points: List<LatLng> get() = pointList
    var color: Int = Color.BLACK; private set
    var isGeodesic = false; private set

    fun addAll(points: Iterable<LatLng>) = apply { pointList.addAll(points) }
    fun color(color: Int) = apply { this.color = color }
    fun geodesic(geodesic: Boolean) = apply { isGeodesic = geodesic }
}

class Polyline internal constructor(private val map: GoogleMap, options: PolylineOptions) {
    var points: List<LatLng> = options.points.toList()
        set(value) { field = value.toList() }
    var color: Int = options.color
    var isGeodesic: Boolean = options.isGeodesic

    fun remove() = map.removePolyline(this)
}
