/*
 * Keeps one map marker in step with a LiveData of the user's location. The first location adds a
 * marker with hue USER_HUE 210 on the 0–360 wheel, and later locations move that marker.
 */
package ui.dialog

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Shows the user's location on a map as a marker that follows it.
 */
class UserLocationBinder {

    private var marker: Marker? = null

    fun bind(map: GoogleMap, userLocation: LiveData<GeoPoint>, owner: LifecycleOwner) {
        // bind drops any earlier marker, so a new map, such as one on a recreated view, gets its
        // own marker instead of moving the one on the old map.
        marker = null
        userLocation.observe(owner) { location ->
            val position = LatLng(location.lat, location.lng)
            marker?.let { it.position = position } ?: run {
                marker = map.addMarker(
                    MarkerOptions().position(position).icon(BitmapDescriptorFactory.defaultMarker(USER_HUE))
                )
            }
        }
    }

    private companion object {
        const val USER_HUE = 210f
    }
}
