package app.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.transit.data.FavoritesRepository
import app.transit.data.StopImageSource
import app.transit.data.StopRealtimeSource
import app.transit.data.StopScheduleSource
import app.transit.data.TransitConfigContext
import auth.Authenticator
import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.domain.entities.UnivUiStop
import items.BaseItem
import items.ErrorItem
import items.LoadingItem
import items.timelineOf
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import result.Failure
import result.Success
import result.valueOrNull
import time.TimeProvider

/**
 * A stop's departures today: the timetable, and the real-time arrivals and departures image where
 * the configuration has a real-time feed; and whether the stop is one of the user's favourites.
 */
class StopViewModel(
    val uiStop: UnivUiStop,
    private val scheduleSource: StopScheduleSource,
    private val realtimeSource: StopRealtimeSource,
    private val imageSource: StopImageSource,
    private val favoritesRepository: FavoritesRepository,
    private val authenticator: Authenticator,
    private val configurationsProvider: TransitConfigContext,
    private val timeProvider: TimeProvider,
) : ViewModel() {

    private val mutableTimeline = MutableLiveData<List<BaseItem>>()
    /** The rows of the stop's timeline: a loading row, an error row, or its departures. */
    val timeline: LiveData<List<BaseItem>> = mutableTimeline

    private val mutableFavorite = MutableLiveData<UnivFavorite?>()
    /** The stop's favourite, or null when it is not a favourite. */
    val favorite: LiveData<UnivFavorite?> = mutableFavorite

    init {
        refresh()
        observeFavorite()
    }

    fun refresh() {
        mutableTimeline.value = listOf(LoadingItem)
        val stopId = uiStop.stop.composedId
        val config = uiStop.agencyAndType
        viewModelScope.launch {
            val realTimes = async { realtimeSource.fetchStopRealtime(stopId, config) }
            val image = async { imageSource.fetchStopImage(stopId, config) }
            mutableTimeline.value = when (val schedule = scheduleSource.fetchStopSchedule(stopId, config)) {
                is Success -> timelineOf(
                    uiStop,
                    schedule.value,
                    realTimes.await().valueOrNull(),
                    image.await().valueOrNull(),
                    configurationsProvider.resolveContext(config).localRealTimesStorageKey != null,
                    timeProvider.now().atZone(configurationsProvider.timeZone)
                )
                is Failure -> listOf(ErrorItem)
            }
        }
    }

    private fun observeFavorite() {
        viewModelScope.launch {
            favoritesRepository.observeFavorites(authenticator.getUserId(), listOf(uiStop.agencyAndType)).collect { result ->
                if (result is Success) {
                    mutableFavorite.value = result.value.firstOrNull { it.composedId == uiStop.stop.composedId }
                }
            }
        }
    }

    /**
     * Adds the stop to the favourites, or removes it when it already is one.
     */
    fun onFavoritePressed() {
        val current = mutableFavorite.value
        if (current != null) {
            favoritesRepository.removeFavorite(authenticator.getUserId(), current)
        } else {
            viewModelScope.launch {
                favoritesRepository.addFavorite(
                    authenticator.getUserId(),
                    UnivFavorite(uiStop.stop.composedId, uiStop.agencyAndType.type, null)
                )
            }
        }
    }
}
