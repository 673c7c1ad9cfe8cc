// Stand-in for Google Maps SDK (play-services-maps, not usable here): the camera's target, zoom,
// tilt and bearing, as public fields like the SDK's.
package com.google.android.gms.maps.model

class CameraPosition(
    @JvmField val target: LatLng,
    @JvmField val zoom: Float,
    @JvmField val tilt: Float,
    @JvmField val bearing: Float,
) {
    override fun equals(other: Any?) = other is CameraPosition && target == other.target &&
        zoom == other.zoom && tilt == other.tilt && bearing == other.bearing

    override fun hashCode() = listOf(target, zoom, tilt, bearing).hashCode()

    override fun toString() = "CameraPosition{target=$target, zoom=$zoom, tilt=$tilt, bearing=$bearing}"

    companion object {
        @JvmStatic
        fun fromLatLngZoom(target: LatLng, zoom: Float) = CameraPosition(target, zoom, 0f, 0f)
    }
}
