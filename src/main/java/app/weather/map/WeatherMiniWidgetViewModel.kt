/*
 * Fetches weather once, at construction, and publishes the outcome as observable UI state. The
 * fetch runs in viewModelScope, so it is cancelled when the view model is cleared. A successful
 * result is paired with the repository's units.
 */
package app.weather.map

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.weather.repo.WeatherRepository
import result.Failure
import result.Success
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.domain.entities.Units
import kotlinx.coroutines.launch

class WeatherMiniWidgetViewModel(private val weatherProvider: WeatherRepository) : ViewModel() {

    /**
     * Starts as Loading, so observers see Loading until the first fetch completes.
     */
    private val uiState: MutableLiveData<UiState> = MutableLiveData(UiState.Loading)

    sealed class UiState {
        object Loading : UiState()
        data class Success(val weatherData: WeatherData, val userUnits: Units) : UiState()
    }

    init {
        updateWeather()
    }

    private fun updateWeather() {
        viewModelScope.launch {
            val weatherDataResult = weatherProvider.fetchWeatherData()

            if (weatherDataResult is Success) {
                // Units are read from the repository only after a successful fetch.
                uiState.value = UiState.Success(weatherDataResult.value, weatherProvider.getUnits())
            }
            if (weatherDataResult is Failure) {
                // A failed fetch falls back to the loading state
                uiState.value = UiState.Loading
            }
        }
    }

    /**
     * Returns the state typed as read-only LiveData, so callers cannot set values through it.
     */
    fun getUiState(): LiveData<UiState> = uiState
}
