/*
 * Serializable holder pairing an optional summary text with a nullable list of MinuteData.
 */
package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

@Serializable
data class NextMinutesData(
    val summary: String?,
    val list: List<MinuteData>?,
)
