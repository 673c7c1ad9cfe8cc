package com.torravel.weathersubmodule.lib.entities

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.torravel.weather.domain.entities.Icon
import com.torravel.weathersubmodule.R
import com.torravel.weathersubmodule.domain.entities.TemperatureUnit
import com.torravel.weathersubmodule.domain.entities.Units
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlin.math.roundToInt

/**
 * Turns forecast values, which come in SI (°C, m/s, mm, hPa, fractions 0..1), into the texts, icons
 * and colours the weather screens show, in the user's [Units]. A missing value shows as "--".
 */
object WeatherDataFormatter {

    private const val NO_VALUE = "--"
    private val compassPoints = listOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")

    fun asIs(text: String?): String = text ?: ""

    fun degreesToFahrenheit(celsius: Double): Double = celsius * 9 / 5 + 32

    /** Whole degrees in the user's unit, e.g. 20.4 °C gives "20°" (SI) or "69°" (US). */
    fun tempFormatter(temperature: Double?, units: Units): String = temperature?.let {
        val degrees = if (units.temperatureUnit == TemperatureUnit.Fahrenheit) degreesToFahrenheit(it) else it
        "${degrees.roundToInt()}°"
    } ?: NO_VALUE

    fun humidityFormatter(humidity: Double?): String = percent(humidity)

    fun precipitationProbability(probability: Double?): String = percent(probability)

    /** Precipitation is shown from a probability above 20 %. */
    fun shouldShowPrecipitationProbability(probability: Double?): Boolean = (probability ?: 0.0) > 0.2

    fun windSpeedFormatter(windSpeed: Double?, units: Units): String = windSpeed?.let {
        when (units) {
            Units.SI -> "${it.roundToInt()} m/s"
            Units.CA -> "${(it * 3.6).roundToInt()} km/h"
            Units.UK, Units.US -> "${(it * 2.23694).roundToInt()} mph"
        }
    } ?: NO_VALUE

    /** The compass point the wind comes from, e.g. 250° gives "W". */
    fun windBearing(bearing: Double?): String =
        bearing?.let { compassPoints[Math.floorMod((it / 45).roundToInt(), 8)] } ?: NO_VALUE

    fun pressure(pressure: Double?): String = pressure?.let { "${it.roundToInt()} hPa" } ?: NO_VALUE

    /** Amount (mm, inches for US) and probability, e.g. "1.2 mm · 60%". */
    fun precipitation(amount: Double?, probability: Double?, units: Units): String {
        val quantity = amount?.let {
            if (units == Units.US) "%.2f in".format(it / 25.4) else "%.1f mm".format(it)
        } ?: NO_VALUE
        return "$quantity · ${percent(probability)}"
    }

    fun time(unixTime: Long?, timezone: String): String =
        format(unixTime, timezone, DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))

    /** US clocks show 12 hours ("3:05 PM"), the others 24 ("15:05"). */
    fun toWallClockTime(unixTime: Long?, timezone: String, units: Units): String =
        format(unixTime, timezone, DateTimeFormatter.ofPattern(if (units == Units.US) "h:mm a" else "HH:mm"))

    fun hourOfDay(unixTime: Long?, timezone: String): String =
        format(unixTime, timezone, DateTimeFormatter.ofPattern("ha"))

    /** Short day name and day of the month in the user's language, e.g. "Mon 14". */
    fun dayNameAndDay(context: Context, unixTime: Long?, timezone: String): String =
        format(unixTime, timezone, DateTimeFormatter.ofPattern("EEE d", context.resources.configuration.locales[0]))

    @DrawableRes
    fun icon(iconId: String?): Int = when (Icon.getIconFromId(iconId)) {
        Icon.ClearSkyDay -> R.drawable.weather_icon_clear_day
        Icon.ClearSkyNight -> R.drawable.weather_icon_clear_night
        Icon.FewCloudsDay -> R.drawable.weather_icon_few_clouds_day
        Icon.FewCloudsNight -> R.drawable.weather_icon_few_clouds_night
        Icon.Cloudy -> R.drawable.weather_icon_cloudy
        Icon.ThunderStorm -> R.drawable.weather_icon_thunderstorm
        Icon.Rain -> R.drawable.weather_icon_rain
        Icon.Sleet -> R.drawable.weather_icon_sleet
        Icon.Snow -> R.drawable.weather_icon_snow
        Icon.Fog -> R.drawable.weather_icon_fog
        Icon.Windy -> R.drawable.weather_icon_windy
        Icon.Undefined -> R.drawable.weather_icon_undefined
    }

    /** Colour of a temperature (°C): blue below 0 °C, through green and yellow, to red from 30 °C. */
    @ColorInt
    fun tempColorInt(context: Context, temp: Double?): Int = ContextCompat.getColor(
        context, when {
            temp == null -> R.color.weatherTempUnknown
            temp < 0 -> R.color.weatherTempFreezing
            temp < 10 -> R.color.weatherTempCold
            temp < 20 -> R.color.weatherTempMild
            temp < 30 -> R.color.weatherTempWarm
            else -> R.color.weatherTempHot
        }
    )

    /** Colour of a rain intensity (mm/h): light below 2.5, moderate below 7.6, heavy from there. */
    @ColorInt
    fun rainIntensityColor(context: Context, intensity: Double): Int = ContextCompat.getColor(
        context, when {
            intensity < 2.5 -> R.color.weatherRainLight
            intensity < 7.6 -> R.color.weatherRainModerate
            else -> R.color.weatherRainHeavy
        }
    )

    private fun percent(fraction: Double?) = fraction?.let { "${(it * 100).roundToInt()}%" } ?: NO_VALUE

    private fun format(unixTime: Long?, timezone: String, formatter: DateTimeFormatter): String =
        unixTime?.let { formatter.format(Instant.ofEpochSecond(it).atZone(ZoneId.of(timezone))) } ?: NO_VALUE
}
