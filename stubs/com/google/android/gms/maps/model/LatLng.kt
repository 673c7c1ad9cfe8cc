// Stand-in for Google Maps SDK (play-services-maps, not usable here): a geographic point, and the
// lat/lng rectangle built from points (LatLngBounds). Latitude is clamped to [-90, 90] and
// longitude wrapped into [-180, 180), as the SDK does.
package com.google.android.gms.maps.model

class LatLng(latitude: Double, longitude: Double) {
    @JvmField val latitude: Double = latitude.coerceIn(-90.0, 90.0)
    @JvmField val longitude: Double = wrapLongitude(longitude)

    override fun equals(other: Any?) = other is LatLng &&
        latitude.toRawBits() == other.latitude.toRawBits() && longitude.toRawBits() == other.longitude.toRawBits()

    override fun hashCode() = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString() = "lat/lng: ($latitude,$longitude)"
}

internal fun wrapLongitude(lng: Double): Double =
    if (lng >= -180.0 && lng < 180.0) lng else ((lng - 180.0) % 360.0 + 360.0) % 360.0 - 180.0

/** A rectangle from [southwest] to [northeast]; it crosses the 180th meridian when west > east. */
class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {
    init {
        require(northeast.latitude >= southwest.latitude) {
            "southern latitude exceeds northern latitude (${southwest.latitude} > ${northeast.latitude})"
        }
    }

    val center: LatLng
        get() {
            val west = southwest.longitude
            val east = northeast.longitude
            val lng = if (west <= east) (west + east) / 2 else (west + east + 360.0) / 2
            return LatLng((southwest.latitude + northeast.latitude) / 2, lng)
        }

    fun contains(point: LatLng): Boolean =
        point.latitude in southwest.latitude..northeast.latitude &&
            containsLongitude(southwest.longitude, northeast.longitude, point.longitude)

    override fun equals(other: Any?) =
        other is LatLngBounds && southwest == other.southwest && northeast == other.northeast

    override fun hashCode() = 31 * southwest.hashCode() + northeast.hashCode()

    override fun toString() = "LatLngBounds{southwest=$southwest, northeast=$northeast}"

    class Builder {
        private var south = Double.POSITIVE_INFINITY
        private var north = Double.NEGATIVE_INFINITY
        private var west = Double.NaN
        private var east = Double.NaN

        fun include(point: LatLng): Builder = apply {
            south = minOf(south, point.latitude)
            north = maxOf(north, point.latitude)
            val lng = point.longitude
            if (west.isNaN()) {
                west = lng
                east = lng
            } else if (!containsLongitude(west, east, lng)) {
                // Grow on the side that needs the smaller extension.
                if ((west - lng + 360.0) % 360.0 < (lng - east + 360.0) % 360.0) west = lng else east = lng
            }
        }

        /** @throws IllegalStateException when no point was included. */
        fun build(): LatLngBounds {
            check(!west.isNaN()) { "no included points" }
            return LatLngBounds(LatLng(south, west), LatLng(north, east))
        }
    }
}

private fun containsLongitude(west: Double, east: Double, lng: Double) =
    if (west <= east) lng in west..east else lng >= west || lng <= east
