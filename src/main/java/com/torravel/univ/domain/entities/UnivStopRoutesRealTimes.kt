package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Real-time arrivals of the routes that call at one stop, one entry per route and headsign, in
 * the form of UnivStopRoutesScheduledTimes.
 */
@Serializable
@JsonClass(generateAdapter = true)
data class UnivStopRoutesRealTimes(
    @SerialName("si") @Json(name = "si") val stopAgencyAndIdString: String,
    @SerialName("tl") @Json(name = "tl") val stopInRouteRealTimesList: List<UnivStopInRouteRealTimes>,
)

/**
 * Arrivals of one route at the stop; each arrival's [UnivRealTimeArrivalData.arrivalTimeSeconds]
 * is epoch seconds and its extras may hold "d", the vehicle's distance in metres.
 */
@Serializable
@JsonClass(generateAdapter = true)
data class UnivStopInRouteRealTimes(
    @SerialName("r") @Json(name = "r") val routeAgencyAndIdString: String,
    @SerialName("t") @Json(name = "t") val type: Int,
    @SerialName("h") @Json(name = "h") val head: String,
    @SerialName("l") @Json(name = "l") val arrivals: List<UnivRealTimeArrivalData>,
)
