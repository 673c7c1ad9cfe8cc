/*
 * Fetches the trip-shape groups for every configuration in one call, and holds Loading, then
 * Loaded with the groups or Error. Creation and retry run the same load. Stop taps are published
 * as Events through getStopEvents.
 */
package app.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.services.LocationProvider
import app.transit.data.TransitRouteRepository
import app.viewmodel.Event
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import kotlinx.coroutines.launch
import result.Failure
import result.Success
import tripshapes.TripShapeGroup

/**
 * The trip shapes and stops of a section's routes on a map, centred on the user when they are
 * within [maxAutoCenterDistanceMeters] of [center].
 */
class TripViewModel(
    private val configList: List<UnivAgencyAndType>,
    center: GeoPoint,
    maxAutoCenterDistanceMeters: Float,
    private val staticDataProvider: TransitRouteRepository,
    locationProvider: LocationProvider,
) : CenteredMapViewModel(center, maxAutoCenterDistanceMeters, locationProvider) {

    sealed class ViewState {
        object Loading : ViewState()
        data class Loaded(val groups: List<TripShapeGroup>) : ViewState()
        object Error : ViewState()
    }

    private val mutableViewState = MutableLiveData<ViewState>()
    val viewState: LiveData<ViewState> = mutableViewState

    /**
     * This stays private and mutable, and getStopEvents hands it out only as read-only LiveData.
     */
    private val stopEvents = MutableLiveData<Event<UnivUiStop>>()

    init {
        loadShapes()
    }

    private fun loadShapes() {
        // This is set before launching, so a retry shows Loading at once instead of the previous
        // Loaded or Error state.
        mutableViewState.value = ViewState.Loading
        viewModelScope.launch {
            mutableViewState.value = when (val groups = staticDataProvider.fetchRouteDetails(configList)) {
                is Success -> ViewState.Loaded(groups.value)
                is Failure -> ViewState.Error
            }
        }
    }

    fun getStopEvents(): LiveData<Event<UnivUiStop>> = stopEvents

    fun onStopClicked(stop: UnivUiStop) {
        // setValue requires the main thread. The state updates meet this too, since viewModelScope
        // runs on the main dispatcher.
        stopEvents.value = Event(stop)
    }

    fun onRetryPressed() = loadShapes()
}
