package app.weather.map

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import logging.Logger
import result.FailureException
import result.Failure
import result.Result
import result.ResultBuilder
import result.Success
import time.TimeProvider
import app.viewmodel.Event
import app.weather.repo.RefreshController
import app.weather.repo.WeatherRepository
import com.torravel.weather.domain.entities.MonthForecastWeatherData
import com.torravel.weather.domain.entities.WeatherData
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Loads the current weather and the monthly forecast once, at construction, and publishes them as
 * UI state; notification toggles and map clicks become LiveData updates and one-off channel
 * events.
 */
class WeatherViewModel(
    private val weatherProvider: WeatherRepository,
    private val weatherLocationName: String,
    private val timeProvider: TimeProvider,
    private val weatherSettings: RefreshController
) : ViewModel() {
    /**
     * Starts as Loading so observers see a loading state before the first fetch finishes.
     * retrieveWeatherData then moves it to Success or Failed.
     */
    private val _uiState: MutableLiveData<WidgetDetailState> = MutableLiveData(WidgetDetailState.Loading)
    val uiStateLiveData: LiveData<WidgetDetailState> = _uiState
    /**
     * Stays NotificationDisabled until a successful load or a user toggle. After that, only
     * NotificationEnabled or NotificationHidden are posted.
     */
    private val _notificationState: MutableLiveData<NotificationState> = MutableLiveData(NotificationState.NotificationDisabled)
    val notificationState: LiveData<NotificationState> = _notificationState
    private val _mapEvents = MutableLiveData<Event<MapCommand>>()
    val mapEvents: LiveData<Event<MapCommand>> = _mapEvents

    /**
     * The buffered channel lets send return without suspending until the buffer fills.
     * receiveAsFlow gives each event to a single collector, so an event that has been consumed is
     * not delivered again.
     */
    private val eventChannel = Channel<WidgetActionState>(Channel.BUFFERED)
    val eventFlow: Flow<WidgetActionState> = eventChannel.receiveAsFlow()

    init {
        // Runs during construction, so the fetch starts as soon as the ViewModel is created.
        // Nothing else in this class calls it.
        retrieveWeatherData()
    }

    private fun retrieveWeatherData() {
        // Set with value rather than postValue so the Loading state is visible at once, which
        // requires the main thread.
        _uiState.value = WidgetDetailState.Loading
        viewModelScope.launch {
            // Both fetches start before either is awaited, so they run concurrently and the total
            // wait is about that of the slower one.
            val dataRequest = async {
                weatherProvider.fetchWeatherData()
            }
            val monthDataRequest = async {
                weatherProvider.fetchMonthForecast()
            }
            val weatherResult = dataRequest.await()
            val monthResult = monthDataRequest.await()
            // Both requests must succeed; the first failure becomes the combined result.
            val binding = ResultBuilder<Pair<WeatherData, MonthForecastWeatherData>, String>()
            val bothResults: Result<Pair<WeatherData, MonthForecastWeatherData>, String> = try {
                val weatherData = binding.getOrThrow(weatherResult)
                val monthData = binding.getOrThrow(monthResult)
                Success(Pair(weatherData, monthData))
            } catch (e: FailureException) {
                binding.getFailure()
            }
            val combinedResult: Result<Pair<WeatherData, MonthForecastWeatherData>, String> =
                when (bothResults) {
                    is Success -> {
                        val (weatherData, monthData) = bothResults.value
                        // A null list gives no daily entries, so every monthly entry is kept
                        // unchanged.
                        val dailyForecastData = weatherData.nextDaysData!!.list ?: emptyList()
                        // Days covered by the daily forecast take its entry instead of the monthly one.
                        val monthDailyForecast = monthData.daysData.map { monthDayForecast ->
                            val matchingForecast = dailyForecastData.find {
                                // Entries match only when their sunrise times are exactly equal,
                                // and find takes the first daily entry that matches. For example,
                                // a daily entry with sunrise 1700000000 replaces the monthly entry
                                // with that same sunrise, while monthly days with no equal time
                                // keep their own data.
                                it.sunriseUnixTime == monthDayForecast.sunriseUnixTime
                            }
                            return@map matchingForecast ?: monthDayForecast
                        }
                        Success(
                            Pair(
                                weatherData,
                                monthData.copy(daysData = monthDailyForecast)
                            )
                        )
                    }
                    is Failure -> bothResults
                }
            when (combinedResult) {
                is Success -> {
                    val (weatherData, monthData) = combinedResult.value
                    // Units and the current time are read at the moment of success, not when the
                    // fetch started.
                    _uiState.value =
                        WidgetDetailState.Success(
                            weatherData,
                            monthData,
                            weatherLocationName,
                            weatherProvider.getUnits(),
                            timeProvider.now()
                        )

                    // Notification state is refreshed only after a successful load, so after a
                    // failure it keeps its previous value.
                    refreshNotificationState()
                }
                is Failure -> {
                    Logger.instance.warn("retrieveWeatherData: ${combinedResult.value}")
                    // A failure is shown as Failed, not Loading, and no data from the failed load
                    // is kept.
                    _uiState.value = WidgetDetailState.Failed
                }
            }
        }
    }

    private fun refreshNotificationState() {
        if (weatherSettings.isRunning()) {
            // The state is Enabled only if the refresh controller reports that it is running, and
            // it carries the location name.
            _notificationState.postValue(NotificationState.NotificationEnabled(weatherLocationName))
        } else {
            _notificationState.postValue(NotificationState.NotificationHidden)
        }
    }

    fun onOpenMapClicked() {
        // Only a Success state has coordinates, so a click while Loading or Failed does nothing.
        val state = uiStateLiveData.value
        if (state is WidgetDetailState.Success) {
            _mapEvents.postValue(
                Event(MapCommand.ShowExpandedMap(state.weatherData.latitude, state.weatherData.longitude))
            )
        }
    }

    fun onWeatherNotificationDisabled() {
        // The hidden state and the NotificationTurnedOff event are emitted only after stop()
        // returns.
        weatherSettings.stop()
        _notificationState.postValue(NotificationState.NotificationHidden)
        viewModelScope.launch {
            eventChannel.send(WidgetActionState.NotificationTurnedOff)
        }
    }

    fun onWeatherNotificationEnabled() {
        // Mirrors onWeatherNotificationDisabled: it starts the controller, then posts the enabled
        // state and sends NotificationTurnedOn.
        weatherSettings.start()
        _notificationState.postValue(NotificationState.NotificationEnabled(weatherLocationName))
        viewModelScope.launch {
            eventChannel.send(WidgetActionState.NotificationTurnedOn)
        }
    }

    fun onWeatherNotificationHelpPressed() {
        // The send is launched in viewModelScope so it can suspend on a full buffer without
        // blocking the caller. The coroutine is cancelled along with the ViewModel.
        viewModelScope.launch {
            eventChannel.send(WidgetActionState.HelpPressed)
        }
    }
}
