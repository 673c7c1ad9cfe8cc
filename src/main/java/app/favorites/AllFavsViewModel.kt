/*
 * Builds the favorites screen by joining the user's favorites with the stops loaded for
 * configList, and turns user gestures into one-off actions. A single retryEvent drives three
 * switchMap chains: favorites from the repository flow, stops from a one-shot fetch, and a
 * MediatorLiveData view state that is recomputed whenever either of the other two emits. Observers
 * read viewState and events, and retry() restarts all three chains together. Index callbacks look
 * up positions in the list held by the current Success state, so they do nothing while the state
 * is Loading or Empty.
 */
package app.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import ads.AdsConfigProvider
import app.callbacks.IntListener
import app.callbacks.NoOpIntListener
import app.transit.data.FavoritesRepository
import app.transit.data.TransitRouteRepository
import app.viewmodel.Event
import auth.Authenticator
import com.torravel.univ.domain.entities.UiStopFavorite
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.domain.entities.UnivUiStop
import kotlinx.coroutines.launch
import logging.Logger
import result.Failure
import result.FailureException
import result.Result
import result.ResultBuilder
import result.Success

/**
 * Index callbacks that are not overridden below are delegated to the NoOpIntListener instance.
 */
class AllFavsViewModel(
    private val configList: List<UnivAgencyAndType>,
    private val staticDataProvider: TransitRouteRepository,
    private val favoritesProvider: FavoritesRepository,
    private val authenticator: Authenticator,
    private val adsConfigurationProvider: AdsConfigProvider
) : ViewModel(), IntListener by NoOpIntListener() {

    /**
     * Carries one Action per user request; postValue lets coroutines and other threads publish,
     * and several posts made before the main thread runs deliver only the last one.
     */
    private val _events = MutableLiveData<Event<StopFavsViewModel.Action>>()
    /**
     * Starts out holding a value, so each switchMap below runs as soon as it becomes active; every
     * retry() sets a new Event, which makes each switchMap drop its previous inner LiveData and
     * build a fresh one.
     */
    private val retryEvent = MutableLiveData(Event(Unit))

    private val favoritesResult: LiveData<Result<List<UnivFavorite>, String>> =
        retryEvent.switchMap { loadFavoritesLiveData(it) }
    private val uiStopsResultLiveData: LiveData<Result<List<UnivUiStop>, String>> =
        retryEvent.switchMap { loadUiStops(it) }
    private val _viewState =
        retryEvent.switchMap { createViewStateLiveData(it) }
    val viewState: LiveData<StopFavsViewModel.ViewState> get() = _viewState
    val events: LiveData<Event<StopFavsViewModel.Action>> get() = _events


    /**
     * Emits exactly once per retry with whatever result fetchStopsForConfigs returns; the liveData
     * builder runs this block only while the result is observed.
     */
    private fun loadUiStops(event: Event<Unit>): LiveData<Result<List<UnivUiStop>, String>> = liveData {
        emit(staticDataProvider.fetchStopsForConfigs(configList))
    }

    /**
     * Starts as Loading and is recomputed on every emission from either source, so the first real
     * state comes from whichever source emits second.
     */
    private fun createViewStateLiveData(event: Event<Unit>): LiveData<StopFavsViewModel.ViewState> {
        val viewStateLiveData = MediatorLiveData<StopFavsViewModel.ViewState>()

        viewStateLiveData.value = StopFavsViewModel.ViewState.Loading

        viewStateLiveData.addSource(uiStopsResultLiveData) { result ->
            viewStateLiveData.value = computeViewState()
        }

        viewStateLiveData.addSource(favoritesResult) { result ->
            viewStateLiveData.value = computeViewState()
        }

        return viewStateLiveData
    }

    /**
     * Reads only the latest values of the two sources: a missing value gives Loading, a Failure in
     * either gives Empty, and otherwise the result is a Success holding the matched favorites plus
     * every loaded stop.
     */
    private fun computeViewState(): StopFavsViewModel.ViewState {
        val uiStopsResult = uiStopsResultLiveData.value
        val favoritesResult = favoritesResult.value

        // Both sources must have emitted before a state can be built
        if (uiStopsResult == null || favoritesResult == null) {
            return StopFavsViewModel.ViewState.Loading
        }

        val binder = ResultBuilder<StopFavsViewModel.ViewState, String>()

        val result =
            try {
                // getOrThrow throws FailureException on a Failure. The catch turns it into
                // binder.getFailure(), which ends up as Empty.
                val uiStops = binder.getOrThrow(uiStopsResult)
                val favorites = binder.getOrThrow(favoritesResult)

                Logger.log("Favorites: $favorites")

                val uiStopFavorites = mutableListOf<UiStopFavorite>()

                // There's a potential performance bug here if there are a really large number
                // of favorites and stops.
                for (favorite in favorites) {
                    // Only the first stop whose composedId and type match the favorite's
                    // is used. Favorites with no matching stop are dropped.
                    uiStops.firstOrNull {
                        // Both id and type must match, so a stop with the same composedId under
                        // another type is not paired.
                        it.stop.composedId == favorite.composedId &&
                                it.agencyAndType.type == favorite.type
                    }?.let { stop ->
                        uiStopFavorites.add(UiStopFavorite(stop, favorite))
                    }
                }

                // A list of zero or one entries needs no ordering.
                if (uiStopFavorites.size > 1) {
                    uiStopFavorites.sortWith(FavoriteStopComparator())
                }

                // allUiStops keeps every loaded stop, including stops that no favorite matched.
                Success(
                    StopFavsViewModel.ViewState.Success(
                        uiStopFavorites = uiStopFavorites,
                        allUiStops = uiStops
                    )
                )
            } catch (bindException: FailureException) {
                binder.getFailure()
            }

        // The failure message is discarded; any Failure maps to Empty.
        return when (result) {
            is Success -> result.value
            is Failure -> StopFavsViewModel.ViewState.Empty
        }
    }

    /**
     * The user ID is read once per retry, so a change of user is picked up only on the next
     * retry(); asLiveData collects the flow while the LiveData is observed.
     */
    private fun loadFavoritesLiveData(event: Event<Unit>): LiveData<Result<List<UnivFavorite>, String>> {
        return favoritesProvider.observeFavorites(
            authenticator.getUserId(),
            configList
        ).asLiveData()
    }

    fun onEditPressed(uiStopFavorite: UiStopFavorite) {
        // The edit dialog action is posted only after getAdsConfiguration() returns.
        viewModelScope.launch {
            adsConfigurationProvider.getAdsConfiguration()

            _events.postValue(Event(StopFavsViewModel.Action.ShowEditConfirmationDialog(uiStopFavorite)))
        }
    }

    /**
     * Every call restarts all three switchMap chains, which also resets the view state to Loading.
     */
    fun retry() {
        retryEvent.postValue(Event(Unit))
    }

    /**
     * index is a position in the sorted uiStopFavorites of the current Success state; if the state
     * is not Success nothing happens, and an index past the end makes List.get throw.
     */
    override fun onIndexClicked(index: Int) {
        (viewState.value as? StopFavsViewModel.ViewState.Success)
            ?.uiStopFavorites
            ?.get(index)
            ?.let { uiFavorite ->
                _events.postValue(Event(StopFavsViewModel.Action.StopSelected(uiFavorite.uiStop)))
            }
    }

    /**
     * Does the same lookup as onIndexClicked, but inside viewModelScope, and the action carries
     * the whole UiStopFavorite rather than only its stop.
     */
    override fun onIndexLongPressed(index: Int) {
        viewModelScope.launch {
            (viewState.value as? StopFavsViewModel.ViewState.Success)
                ?.uiStopFavorites
                ?.get(index)
                ?.let { uiFavorite ->
                    _events.postValue(
                        Event(
                            StopFavsViewModel.Action.StopLongPress(
                                uiFavorite,
                                isPremium = true
                            )
                        )
                    )
                }
        }
    }

    /**
     * Writes go to the repository under the current user ID; this class does not change viewState
     * itself.
     */
    fun updateFavorite(uiStopFavorite: UiStopFavorite) {
        favoritesProvider.updateFavorite(authenticator.getUserId(), uiStopFavorite.favorite)
    }

    /**
     * Only asks the screen to confirm; the favorite is deleted when removeFavorite is called.
     */
    fun onDeletePressed(uiStopFavorite: UiStopFavorite) {
        _events.postValue(Event(StopFavsViewModel.Action.ShowDeleteConfirmationDialog(uiStopFavorite)))
    }

    fun removeFavorite(uiStopFavorite: UiStopFavorite) {
        favoritesProvider.removeFavorite(authenticator.getUserId(), uiStopFavorite.favorite)
    }

    /**
     * Sorts by a display key made of the custom name plus the stop name: customName "Home" with
     * stop "Main St" gives "Home Main St", and a favorite with no custom name uses "Main St"
     * alone.
     */
    class FavoriteStopComparator : Comparator<UiStopFavorite> {
        override fun compare(left: UiStopFavorite, right: UiStopFavorite): Int {
            val leftName = with(left) { uiStop.stop.name to favorite.customName }
                .let { (name, customName) -> customName?.let { "$it $name" } ?: name }

            val rightName = with(right) { uiStop.stop.name to favorite.customName }
                .let { (name, customName) -> customName?.let { "$it $name" } ?: name }

            // compareValues compares the keys as Strings in natural order, so uppercase letters
            // sort before lowercase ones.
            return compareValues(leftName, rightName)
        }
    }
}
