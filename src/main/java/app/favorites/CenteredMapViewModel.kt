package app.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.services.LocationProvider
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import viewmodel.ComposedMapCenterLocationViewModel
import viewmodel.MapCenterLocationViewModel

/**
 * A view model of a map that follows the user's location, and is centred on the user when they are
 * within [maxAutoCenterDistanceMeters] of [center].
 */
abstract class CenteredMapViewModel private constructor(
    center: GeoPoint,
    maxAutoCenterDistanceMeters: Float,
    private val mapCenter: ComposedMapCenterLocationViewModel,
) : ViewModel(), MapCenterLocationViewModel by mapCenter {

    constructor(center: GeoPoint, maxAutoCenterDistanceMeters: Float, locationProvider: LocationProvider) :
        this(center, maxAutoCenterDistanceMeters, ComposedMapCenterLocationViewModel(locationProvider))

    init {
        mapCenter.bindAndAutoCenterComposedMapCenterLocationViewModel(viewModelScope, center, maxAutoCenterDistanceMeters)
    }

    fun onRecenterClicked() = mapCenter.onCenterMapPressed()
}
