// Stand-in for Google Maps SDK (play-services-maps, not usable here): the callback
// SupportMapFragment.getMapAsync calls with the fragment's map.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
