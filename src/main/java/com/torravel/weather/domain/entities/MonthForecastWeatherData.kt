/*
 * Serializable month forecast for one location, with its coordinates as strings, its time-zone
 * offset, its language code and a list of day entries.
 */
package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

@Serializable
data class MonthForecastWeatherData(
    val latitude: String,
    val longitude: String,
    val unixTime: Long,
    val timeZoneOffsetSeconds: Int,
    val langCode: String,
    val daysData: List<DayData>
)
