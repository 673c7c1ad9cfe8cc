/*
 * Serializable holder pairing an optional summary text with a nullable list of HourData.
 */
package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

@Serializable
data class NextHoursData(
    val summary: String?,
    val list: List<HourData>?,
)
