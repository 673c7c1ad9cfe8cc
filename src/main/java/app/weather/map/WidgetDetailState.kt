/*
 * Describes the detail view's states: failed, loading, or a success that holds everything it
 * renders.
 */
package app.weather.map

import com.torravel.weather.domain.entities.MonthForecastWeatherData
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.domain.entities.Units
import java.time.Instant

sealed class WidgetDetailState {
    object Failed : WidgetDetailState()
    object Loading : WidgetDetailState()
    /**
     * Success carries a caller-supplied current instant, so time-dependent rendering uses one
     * fixed moment.
     */
    data class Success(
        val weatherData: WeatherData,
        val monthForecastWeatherData: MonthForecastWeatherData,
        val weatherLocationName: String,
        val userUnits: Units,
        val nowInstant: Instant,
    ) : WidgetDetailState()
}
