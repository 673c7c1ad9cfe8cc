/*
 * Serializable precipitation intensity at one Unix time, with both fields nullable.
 */
package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

@Serializable
data class MinuteData(
    val unixTime: Long?,
    val precipIntensity: Double?
)
