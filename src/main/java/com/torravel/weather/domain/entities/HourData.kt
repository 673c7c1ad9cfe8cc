package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

/**
 * One hour of the next-hours forecast.
 */
@Serializable
data class HourData(
    val unixTime: Long?,
    val temperature: Double?,
    val iconId: String?,
    val precipProbability: Double?
)
