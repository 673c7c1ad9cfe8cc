package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

/**
 * The weather now. Every field is nullable, as in MinuteData.
 */
@Serializable
data class NowData(
    val summary: String?,
    val iconId: String?,
    val temperature: Double?,
    val feltTemperature: Double?,
    val humidity: Double?,
    val windSpeed: Double?,
    val windBearing: Double?,
    val pressure: Double?,
    val precipProbability: Double?,
    val rain: Double?,
    val snow: Double?
)
