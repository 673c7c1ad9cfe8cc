/*
 * A ViewModel that shows the poster images of one route one at a time, cycling through them, and
 * offers navigation to that route's shapes. On creation and on each reload, a coroutine looks up
 * whether the route's configuration has shapes, fetches the route, then fetches its poster URLs.
 * Those URLs fill posterUrls. Each Success state carries the URL at currentIndex, whether more
 * than one poster exists, and the hasShapes flag. posterUrls and currentIndex are shared by the
 * loader, showNextPoster and dismissError, so showNextPoster should only run once a Success has
 * been shown.
 */
package app.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import app.viewmodel.Event
import kotlinx.coroutines.launch
import app.transit.model.RouteType
import app.transit.data.RoutePostersFetcher
import app.transit.data.TransitConfigContext
import app.transit.data.TransitRouteRepository
import result.Failure
import result.Success

class RouteTripPostersViewModel(
    private val composedRouteId: UnivAgencyAndId,
    private val type: RouteType,
    private val staticDataProvider: TransitRouteRepository,
    private val routeTripPostersProvider: RoutePostersFetcher,
    private val configurationsProvider: TransitConfigContext
) : ViewModel() {

    private val viewState = MutableLiveData<ViewState>()
    private val navigationEvents = MutableLiveData<Event<NavigationEvent>>()

    private val posterUrls = ArrayList<String>()
    /**
     * Position in posterUrls of the poster on screen; showNextPoster wraps it back to 0 after the
     * last URL.
     */
    private var currentIndex = 0
    private var hasShapes = false
    /**
     * Recomputed on every read, so it follows the list after each reload.
     */
    private val hasMultiplePosters
        get() = posterUrls.size > 1

    init {
        retrievePosterUrls()
    }

    // Loads the route first, then the poster URLs of that route
    private fun retrievePosterUrls() {
        viewModelScope.launch {
            viewState.postValue(ViewState.Loading)
            // Resolved before the route fetch and kept even when that fetch fails, so later
            // Success states reuse the latest value.
            hasShapes = configurationsProvider.resolveContext(
                UnivAgencyAndType(composedRouteId.agencyId, type.value)
            ).hasShapes
            // A route failure is passed through as the result, so failing at either fetch ends in
            // the Error state.
            val result = when (val routeResult = staticDataProvider.fetchRoute(
                UnivAgencyAndType(composedRouteId.agencyId, type.value),
                composedRouteId
            )) {
                is Success -> routeTripPostersProvider.fetchRoutePosters(routeResult.value)
                is Failure -> routeResult
            }

            when (result) {
                is Success -> {
                    // Cleared first so a reload replaces the URLs instead of appending to them;
                    // currentIndex is kept across reloads while it still names a poster. A route
                    // without posters shows the error state.
                    posterUrls.clear()
                    posterUrls.addAll(result.value)
                    // Example: at index 3, a reload that yields 2 URLs has lastIndex 1, so the
                    // index resets to 0. An empty list has lastIndex -1, which also resets it, and
                    // getOrNull then gives null.
                    if (currentIndex > posterUrls.lastIndex) currentIndex = 0
                    viewState.postValue(posterUrls.getOrNull(currentIndex)?.let {
                        ViewState.Success(it, hasMultiplePosters, hasShapes)
                    } ?: ViewState.Error)
                }
                is Failure -> {
                    viewState.postValue(ViewState.Error)
                }
            }
        }
    }

    fun getNavigationEvents(): LiveData<Event<NavigationEvent>> {
        return navigationEvents
    }

    fun getViewState(): LiveData<ViewState> {
        return viewState
    }

    // Shows the current poster again; with none loaded there is nothing but the error to show.
    fun dismissError() {
        posterUrls.getOrNull(currentIndex)?.let { viewState.postValue(ViewState.Success(it, hasMultiplePosters, hasShapes)) }
    }

    fun reload() {
        retrievePosterUrls()
    }

    fun navigateToShapes() {
        // The event carries the same route id and type this ViewModel was built with.
        navigationEvents.postValue(Event(NavigationEvent.NavigateToShapes(composedRouteId, type)))
    }

    fun showNextPoster() {
        // Setting value directly requires the main thread. It shows Loading at once, before the
        // posted Success arrives.
        viewState.value = ViewState.Loading
        // Example: with 3 posters at index 2, 2 + 1 equals the size, so the index wraps to 0.
        // Otherwise it moves one step forward.
        if (currentIndex + 1 == posterUrls.size) {
            currentIndex = 0
        } else {
            currentIndex++
        }

        viewState.postValue(ViewState.Success(posterUrls[currentIndex],
            hasMultiplePosters, hasShapes))
    }

    sealed class NavigationEvent {
        data class NavigateToShapes(val composedRouteId: UnivAgencyAndId, val type: RouteType)
            : NavigationEvent()
    }

    sealed class ViewState {
        object Error : ViewState()
        object Loading : ViewState()
        /**
         * hasMultipleMaps receives hasMultiplePosters, meaning more than one poster URL was
         * loaded.
         */
        data class Success(val url: String, val hasMultipleMaps: Boolean, val hasShapes: Boolean) :
            ViewState()
    }
}
