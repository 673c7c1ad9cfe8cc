/*
 * Loads one route's trip shapes and stops into a view state that starts at Loading and then
 * becomes Loaded or Error. The map starts on the agency's default centre, taken from the
 * configuration context. Stop taps are wrapped in Events, and a retry runs the same load again.
 */
package app.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.services.LocationProvider
import app.transit.data.TransitConfigContext
import app.transit.data.TransitRouteRepository
import app.transit.model.RouteType
import app.viewmodel.Event
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import kotlinx.coroutines.launch
import result.Failure
import result.Success
import tripshapes.TripShapeGroup

/**
 * One route's trip shapes and stops on a map, with the user's location.
 */
class RouteDetailViewModel(
    private val composedRouteId: UnivAgencyAndId,
    type: RouteType,
    private val staticDataProvider: TransitRouteRepository,
    locationProvider: LocationProvider,
    configurationsProvider: TransitConfigContext,
) : CenteredMapViewModel(
    configurationsProvider.resolveContext(UnivAgencyAndType(composedRouteId.agencyId, type)).defaultCenter,
    AUTO_CENTER_METERS,
    locationProvider
) {
    /**
     * This is the same agency and type the constructor used to resolve the map centre, and it is
     * passed with the route id to fetchRouteDetail.
     */
    private val config = UnivAgencyAndType(composedRouteId.agencyId, type)

    sealed class ViewState {
        object Loading : ViewState()
        data class Loaded(val group: TripShapeGroup) : ViewState()
        object Error : ViewState()
    }

    private val mutableViewState = MutableLiveData<ViewState>()
    val viewState: LiveData<ViewState> = mutableViewState

    private val mutableStopEvents = MutableLiveData<Event<UnivUiStop>>()
    val stopEvents: LiveData<Event<UnivUiStop>> = mutableStopEvents

    init {
        loadRoute()
    }

    private fun loadRoute() {
        // Loading is set before the launch, so observers see it at once, including on a retry. The
        // coroutine then replaces it with the outcome.
        mutableViewState.value = ViewState.Loading
        viewModelScope.launch {
            mutableViewState.value = when (val detail = staticDataProvider.fetchRouteDetail(config, composedRouteId)) {
                is Success -> ViewState.Loaded(detail.value)
                is Failure -> ViewState.Error
            }
        }
    }

    fun onStopClicked(stop: UnivUiStop) {
        mutableStopEvents.value = Event(stop)
    }

    fun onRetryPressed() = loadRoute()

    private companion object {
        // This is the auto-centre radius given to CenteredMapViewModel. The map follows the user
        // only while they are within 50 km of the default centre.
        const val AUTO_CENTER_METERS = 50_000f
    }
}
