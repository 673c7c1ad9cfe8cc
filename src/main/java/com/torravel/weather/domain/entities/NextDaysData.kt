/*
 * Serializable holder pairing an optional summary text with a nullable list of DayData.
 */
package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

@Serializable
data class NextDaysData(
    val summary: String?,
    val list: List<DayData>?,
)
