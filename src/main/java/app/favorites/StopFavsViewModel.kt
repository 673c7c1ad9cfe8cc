/*
 * Loads the stops for the given agency configurations and observes the user's favorites, then
 * joins them into a sorted list exposed as a ViewState. Each value posted to the retry trigger
 * restarts both loads through switchMap and builds a fresh mediator that combines their latest
 * values. UI callbacks read the current Success state by list index and post one-shot Action
 * events. Edits and removals go straight to the favorites repository under the current user id.
 */
package app.favorites

import ads.AdsConfigProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.callbacks.IntListener
import app.callbacks.NoOpIntListener
import app.transit.data.FavoritesRepository
import app.transit.data.TransitRouteRepository
import app.viewmodel.Event
import auth.Authenticator
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.domain.entities.UiStopFavorite
import kotlinx.coroutines.launch
import logging.Logger
import result.Failure
import result.Result
import result.Success
import result.binding

class StopFavsViewModel(
    private val configList: List<UnivAgencyAndType>,
    private val staticDataProvider: TransitRouteRepository,
    private val favoritesProvider: FavoritesRepository,
    private val authenticator: Authenticator,
    private val adsConfigurationProvider: AdsConfigProvider
) : ViewModel(), IntListener by NoOpIntListener() {
    private val eventsMutable = MutableLiveData<Event<Action>>()
    /**
     * Starts out holding an event so that both loads begin as soon as the view state is first
     * observed, without an explicit retry.
     */
    private val retryTrigger = MutableLiveData(Event(Unit))

    /**
     * Each retry swaps in newly created source LiveData, so results from an earlier attempt are no
     * longer combined.
     */
    private val favoritesResult = retryTrigger.switchMap { loadFavorites() }
    private val stopsResult = retryTrigger.switchMap { loadUiStops() }

    /**
     * A new mediator per retry starts at Loading, and a change in either source recomputes the
     * state from the current values of both.
     */
    val viewState: LiveData<ViewState> = retryTrigger.switchMap {
        MediatorLiveData<ViewState>().apply {
            value = ViewState.Loading
            addSource(stopsResult) { value = buildState() }
            addSource(favoritesResult) { value = buildState() }
        }
    }

    val events: LiveData<Event<Action>>
        get() = eventsMutable


    private fun loadUiStops() = liveData<Result<List<UnivUiStop>, String>?> {
        // Clears the previous value so the view state shows loading until the stops arrive
        emit(null)
        val stops = staticDataProvider.fetchStopsForConfigs(configList)
        emit(stops)
    }

    private fun loadFavorites(): LiveData<Result<List<UnivFavorite>, String>> {
        // asLiveData collects the favorites flow only while it has an active observer, which here
        // is the mediator while the view state is observed.
        return favoritesProvider.observeFavorites(authenticator.getUserId(), configList).asLiveData()
    }

    private fun buildState(): ViewState {
        // A null here means that source has not delivered yet, or that the stops were just cleared
        // by a retry.
        val stops = stopsResult.value ?: return ViewState.Loading
        val favorites = favoritesResult.value ?: return ViewState.Loading
        // Any Failure from stops or favorites turns the whole state into Empty.
        val result = binding<ViewState, String> {
            val stops = stops.bind()
            val favorites = favorites.bind()
            Logger.log("Favorites: $favorites")

            // Favorites pair with the first stop that has the same composed id and transport type;
            // a favorite with no such stop is dropped from the list.
            val uiStopFavorites = favorites.mapNotNullTo(mutableListOf<UiStopFavorite>()) {
                val stop = stops.firstOrNull { stop ->
                    stop.stop.composedId == it.composedId && stop.agencyAndType.type == it.type
                } ?: return@mapNotNullTo null
                UiStopFavorite(stop, it)
            }.apply {
                if (size > 1) {
                    sortWith(FavoriteNameComparator())
                }
            }

            ViewState.Success(uiStopFavorites, stops)
        }
        return when (result) {
            is Success -> result.value
            is Failure -> ViewState.Empty
        }
    }

    fun onEditPressed(uiStopFavorite: UiStopFavorite) {
        viewModelScope.launch {
            adsConfigurationProvider.getAdsConfiguration()
            eventsMutable.postValue(
                Event(
                    Action.ShowEditConfirmationDialog(uiStopFavorite)
                )
            )
        }
    }

    fun retry() {
        // A new Event instance is a new value, so switchMap rebuilds both loads even though the
        // payload is always Unit.
        retryTrigger.postValue(Event(Unit))
    }

    fun onStopSelected(uiStop: UnivUiStop) {
        eventsMutable.postValue(Event(Action.StopSelected(uiStop)))
    }

    override fun onIndexClicked(index: Int) {
        // The index refers to the sorted list in the current Success state; List.get throws if the
        // index is outside that list, and any other state is ignored.
        val uiStopFavorite = (viewState.value as? ViewState.Success)?.uiStopFavorites?.get(index) ?: return
        onStopSelected(uiStopFavorite.uiStop)
    }

    override fun onIndexLongPressed(index: Int) {
        viewModelScope.launch {

            // return@launch ends only this coroutine, so a state other than Success posts nothing.
            val uiStopFavorite = (viewState.value as? ViewState.Success)?.uiStopFavorites?.get(index) ?: return@launch

            eventsMutable.postValue(Event(Action.StopLongPress(uiStopFavorite, true)))
        }
    }

    fun removeFavorite(uiStopFavorite: UiStopFavorite) {
        favoritesProvider.removeFavorite(authenticator.getUserId(), uiStopFavorite.favorite)
    }

    fun onDeletePressed(uiStopFavorite: UiStopFavorite) {
        eventsMutable.postValue(Event(Action.ShowDeleteConfirmationDialog(uiStopFavorite)))
    }

    fun updateFavorite(uiStopFavorite: UiStopFavorite) {
        favoritesProvider.updateFavorite(authenticator.getUserId(), uiStopFavorite.favorite)
    }

    /**
     * Actions are wrapped in Event when posted so that each one is meant to be handled a single
     * time.
     */
    sealed class Action {
        data class StopSelected(val uiStop: UnivUiStop) : Action()
        data class StopLongPress(val uiStopFavorite: UiStopFavorite, val isPremium: Boolean) : Action()
        data class ShowEditConfirmationDialog(val uiStopFavorite: UiStopFavorite) : Action()
        data class ShowDeleteConfirmationDialog(val uiStopFavorite: UiStopFavorite) : Action()
    }

    sealed class ViewState {
        /**
         * allUiStops keeps every loaded stop, not only the ones that match a favorite.
         */
        data class Success(val uiStopFavorites: List<UiStopFavorite>, val allUiStops: List<UnivUiStop>) : ViewState()
        object Empty : ViewState()
        object Loading : ViewState()
    }

    /**
     * The sort key is the custom name followed by the stop name when a custom name is set, so
     * "Home" on stop "Main St" sorts as "Home Main St", ahead of an unnamed "Main St".
     */
    private class FavoriteNameComparator : Comparator<UiStopFavorite> {
        override fun compare(o1: UiStopFavorite, o2: UiStopFavorite): Int {
            val o1StopName = o1.let {
                val stopName = it.uiStop.stop.name
                val customName = it.favorite.customName
                if (customName != null) "$customName $stopName" else stopName
            }
            val o2StopName = o2.let {
                val stopName = it.uiStop.stop.name
                val customName = it.favorite.customName
                if (customName != null) "$customName $stopName" else stopName
            }
            return compareValues(o1StopName, o2StopName)
        }

    }
}
