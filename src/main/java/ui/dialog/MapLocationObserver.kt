/*
 * Binds a GoogleMap and a fragment to the streams of MapCenterLocationViewModel. It turns the
 * my-location layer on or off, moves the camera to each new user location, and turns each
 * center-state event into a dialog or a permission request. Every observer is tied to the
 * fragment's viewLifecycleOwner, so observe can only run once the fragment's view exists, and it
 * has to run again for each new view. The fragment and the view model are also kept in fields.
 */
package ui.dialog

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import app.viewmodel.EventObserver
import com.afollestad.materialdialogs.MaterialDialog
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import resources.Strings
import viewmodel.MapCenterLocationViewModel

/**
 * Observes the map location state for a fragment
 */
public class MapLocationObserver {

    private lateinit var viewModel: MapCenterLocationViewModel
    private lateinit var fragment: Fragment

    /**
     * The fragment's permission-result callback gets this code back, which matches it to the
     * request made for the Disabled state.
     */
    public companion object {
        /** Location Permission Request */
        private const val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 10092
    }

    /**
     * Observes center location in the map
     *
     * @param fragment [Fragment]
     * @param map [GoogleMap]
     * @param viewModel [MapCenterLocationViewModel]
     */
    public fun observe(
        fragment: Fragment,
        map: GoogleMap,
        viewModel: MapCenterLocationViewModel
    ) {
        this.fragment = fragment
        this.viewModel = viewModel
        // GoogleMap throws SecurityException if the layer is enabled without location permission,
        // so a true value here relies on that permission already being granted.
        viewModel.getUserLocationEnabled().observe(fragment.viewLifecycleOwner) { enabled ->
            map.isMyLocationEnabled = enabled
        }
        viewModel.getUserLocation().observe(fragment.viewLifecycleOwner) { location ->
            val zoom = map.cameraPosition.zoom
            val latLng = LatLng(location.lat, location.lng)
            // Keeps the current zoom when it is already close enough, else zooms in
            if (zoom >= 14.0f) {
                // At zoom 16 the camera only pans and stays at 16.
                map.animateCamera(CameraUpdateFactory.newLatLng(latLng))
            } else {
                // At zoom 10 the camera pans and zooms to 14 in a single animation.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f))
            }
        }
        viewModel.getCenterLocation().observe(fragment.viewLifecycleOwner) {
        }
        // Each Status value picks exactly one response: Found, Error and NotFound show a dialog,
        // and Disabled asks for permission.
        viewModel.getCenterState().observe(fragment.viewLifecycleOwner, EventObserver {
            when (it) {
                MapCenterLocationViewModel.Status.Found -> {
                    // requireContext throws if the fragment is no longer attached when the event
                    // arrives.
                    val dialog = MaterialDialog(fragment.requireContext())
                    dialog.message(Strings.locationFoundMessage)
                    dialog.positiveButton(Strings.positiveButton)
                    dialog.cancelable(true)
                    dialog.show()
                }
                MapCenterLocationViewModel.Status.Error -> {
                    // Uri.fromParts builds "package:<packageName>", which opens the system
                    // settings screen for this app, where the user can grant location access.
                    val intent = Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.fromParts("package", fragment.requireContext().packageName, null)
                    }
                    val dialog = MaterialDialog(fragment.requireContext())
                    dialog.message(Strings.appSettingsMessage)
                    dialog.cancelable(true)
                    dialog.positiveButton(Strings.settingsButton) {
                        // The settings screen opens only when the user taps this button. The
                        // negative button has no callback.
                        dialog.context.startActivity(intent)
                    }
                    dialog.negativeButton(Strings.negativeButton)
                    dialog.show()
                }
                MapCenterLocationViewModel.Status.NotFound -> {
                    val dialog = MaterialDialog(fragment.requireContext())
                    dialog.message(Strings.locationNotFoundMessage)
                    dialog.cancelable(true)
                    dialog.positiveButton(Strings.positiveButton)
                    dialog.show()
                }
                // The grant or denial arrives in the fragment's permission-result callback with
                // the request code below. Nothing here checks it.
                MapCenterLocationViewModel.Status.Disabled -> {
                    //Requests permission to request location
                    fragment.requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
                    )
                }
            }.exhaustive
        })
    }
}
