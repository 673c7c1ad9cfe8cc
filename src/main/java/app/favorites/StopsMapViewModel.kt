/*
 * Fetches the stops of every given configuration when created and on each retry, and exposes
 * Loading, then Success with the stops or Error. Marker taps are wrapped in Events for the screen
 * to observe. Map centring comes from CenteredMapViewModel.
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

/**
 * Stops of a section on a map, centred on the user when they are within
 * [maxAutoCenterDistanceMeters] of [center].
 */
class StopsMapViewModel(
    private val configList: List<UnivAgencyAndType>,
    center: GeoPoint,
    maxAutoCenterDistanceMeters: Float,
    private val staticDataProvider: TransitRouteRepository,
    locationProvider: LocationProvider,
) : CenteredMapViewModel(center, maxAutoCenterDistanceMeters, locationProvider) {

    sealed class UiState {
        object Loading : UiState()
        data class Success(val stops: List<UnivUiStop>) : UiState()
        object Error : UiState()
    }

    private val mutableUiState = MutableLiveData<UiState>()
    val uiState: LiveData<UiState> = mutableUiState

    private val mutableStopSelectedEvents = MutableLiveData<Event<UnivUiStop>>()
    val stopSelectedEvents: LiveData<Event<UnivUiStop>> = mutableStopSelectedEvents

    init {
        loadStops()
    }

    private fun loadStops() {
        // Loading is set before the coroutine starts, so a retry replaces the old stops or error
        // on screen at once.
        mutableUiState.value = UiState.Loading
        viewModelScope.launch {
            // A Failure carries no detail into the state, so the screen learns only that loading
            // failed.
            mutableUiState.value = when (val stops = staticDataProvider.fetchStopsForConfigs(configList)) {
                is Success -> UiState.Success(stops.value)
                is Failure -> UiState.Error
            }
        }
    }

    fun onRetryPressed() = loadStops()

    /**
     * This uses setValue, so it must be called on the main thread.
     */
    fun onStopMarkerClicked(stop: UnivUiStop) {
        mutableStopSelectedEvents.value = Event(stop)
    }
}
