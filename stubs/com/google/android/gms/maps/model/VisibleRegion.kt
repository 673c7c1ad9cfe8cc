// Stand-in for Google Maps SDK (play-services-maps, not usable here): the four corners of the
// visible map and the bounds that contain them (from Projection.visibleRegion).
package com.google.android.gms.maps.model

class VisibleRegion(
    @JvmField val nearLeft: LatLng,
    @JvmField val nearRight: LatLng,
    @JvmField val farLeft: LatLng,
    @JvmField val farRight: LatLng,
    @JvmField val latLngBounds: LatLngBounds,
)
