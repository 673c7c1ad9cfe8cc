/*
 * Centers a map on the user's location through LiveData. A bind method must run first: it stores
 * the coroutine scope and, when location is available, sets userLocationEnabled to true. Through
 * switchMap, that starts feeding provider updates into centerLocation. userLocation changes only
 * on explicit requests, either the auto-center at bind time or the center button, while
 * centerState carries failure statuses wrapped as events.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import app.services.LocationProvider
import app.viewmodel.Event
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ComposedMapCenterLocationViewModel(
    private val locationProvider: LocationProvider
) : MapCenterLocationViewModel {

    /**
     * Set by either bind method; onCenterMapPressed with location available, or an enabled
     * switchLocation, throws if neither has run.
     */
    private lateinit var coroutineScope: CoroutineScope

    private val userLocationEnabled = MutableLiveData<Boolean>()
    private val userLocation = MutableLiveData<GeoPoint>()
    /**
     * Re-evaluated whenever userLocationEnabled changes; false switches to an empty source, so no
     * further locations arrive.
     */
    private val centerLocation = userLocationEnabled.switchMap(::switchLocation)
    private val centerState = MutableLiveData<Event<MapCenterLocationViewModel.Status>>()

    private fun switchLocation(
        isUserLocationEnabled: Boolean
    ): LiveData<GeoPoint?> {
        return when {
            isUserLocationEnabled -> {
                // Elements of the scope's context override those on the left of +, so Default
                // applies only when the scope carries no dispatcher.
                locationProvider.locationUpdates().asLiveData(Dispatchers.Default + coroutineScope.coroutineContext)
            }
            else -> {
                MutableLiveData<GeoPoint?>()
            }
        }
    }

    override fun getUserLocationEnabled(): LiveData<Boolean> = userLocationEnabled
    override fun getCenterLocation(): LiveData<GeoPoint?> = centerLocation
    override fun getUserLocation(): LiveData<GeoPoint> = userLocation
    override fun getCenterState(): LiveData<Event<MapCenterLocationViewModel.Status>> = centerState

    /**
     * For example, with threshold 500, a last known location 300 units from defaultCenter is
     * published to userLocation, while one at 600, or no known location, leaves the map at the
     * default.
     */
    fun bindAndAutoCenterComposedMapCenterLocationViewModel(coroutineScope: CoroutineScope, defaultCenter: GeoPoint, threshold: Float) {
        this.coroutineScope = coroutineScope
        if (locationProvider.isAvailable()) {
            userLocationEnabled.value = true

            coroutineScope.launch {
                val location = locationProvider.getLastKnownLocation() ?: return@launch
                val distance = locationProvider.distanceBetween(defaultCenter, location)
                if (distance < threshold) {
                    userLocation.value = location
                }
            }
        }
    }

    /**
     * Same as bindAndAutoCenterComposedMapCenterLocationViewModel, but without the one-time
     * centering.
     */
    fun bind(coroutineScope: CoroutineScope) {
        this.coroutineScope = coroutineScope
        if (locationProvider.isAvailable()) {
            userLocationEnabled.value = true
        }
    }

    fun getLocationProvider(): LocationProvider = locationProvider

    /**
     * Unavailable location posts Disabled at once; otherwise the last known location either
     * recenters through userLocation or posts NotFound.
     */
    fun onCenterMapPressed() {
        when {
            !locationProvider.isAvailable() -> {
                centerState.value = Event(MapCenterLocationViewModel.Status.Disabled)
            }
            else -> {
                coroutineScope.launch {
                    val point = locationProvider.getLastKnownLocation()
                    when {
                        point != null -> userLocation.value = point
                        else -> centerState.value = Event(MapCenterLocationViewModel.Status.NotFound)
                    }
                }
            }
        }
    }
}
