package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Scheduled times of the routes that call at one stop.
 *
 * [stopInRouteScheduledTimesList] holds the scheduled times at the stop identified by
 * [stopAgencyAndIdString], one entry per route.
 */
@Serializable
@JsonClass(generateAdapter = true)
data class UnivStopRoutesScheduledTimes(
    @Json(name = "si")
    @SerialName("si")
    val stopAgencyAndIdString: String,
    @Json(name = "tl")
    @SerialName("tl")
    val stopInRouteScheduledTimesList: List<UnivStopInRouteScheduledTimes>,
)
