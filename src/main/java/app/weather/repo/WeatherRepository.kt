/*
 * Supplies the units setting plus suspending fetches of current weather and the month forecast,
 * each returning a Result whose error side is a String.
 */
package app.weather.repo

import com.torravel.weather.domain.entities.MonthForecastWeatherData
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.domain.entities.Units
import result.Result

interface WeatherRepository {

    fun getUnits(): Units

    suspend fun fetchWeatherData(): Result<WeatherData, String>
    suspend fun fetchMonthForecast(): Result<MonthForecastWeatherData, String>

}
