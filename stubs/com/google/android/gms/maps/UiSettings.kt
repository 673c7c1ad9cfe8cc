// Stand-in for Google Maps SDK (play-services-maps, not usable here): the map's UI switches, kept as
// flags (no controls are drawn).
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isCompassEnabled = true
    var isMapToolbarEnabled = true
    var isMyLocationButtonEnabled = true
    var isZoomControlsEnabled = true

    /** Settable as a property or with setZoomGesturesEnabled(), as for the SDK's Java setter. */
    var isZoomGesturesEnabled = true
        @JvmName("setZoomGesturesEnabledProperty") set

    fun setZoomGesturesEnabled(enabled: Boolean) { isZoomGesturesEnabled = enabled }
}
