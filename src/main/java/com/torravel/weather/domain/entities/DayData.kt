package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

/**
 * One day of a forecast: today, the next days and the month forecast. Every field is nullable, as
 * in MinuteData, so callers handle a missing value.
 */
@Serializable
data class DayData(
    val unixTime: Long?,
    val summary: String?,
    val iconId: String?,
    val tempMax: Double?,
    val tempMin: Double?,
    val humidity: Double?,
    val windSpeed: Double?,
    val windBearing: Double?,
    val pressure: Double?,
    val precipProbability: Double?,
    val rain: Double?,
    val snow: Double?,
    val sunriseUnixTime: Long?,
    val sunsetUnixTime: Long?
)
