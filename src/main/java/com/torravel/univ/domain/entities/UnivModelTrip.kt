package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The trip pattern shared by the trips of a route: headsign, stops in order and shape. It has the
 * keys of UnivTrip, less the trip id.
 */
@Serializable
@JsonClass(generateAdapter = true)
data class UnivModelTrip(
    @SerialName("h") @Json(name = "h") val head: String,
    @SerialName("sis") @Json(name = "sis") val stopIds: List<UnivAgencyAndId>,
    @SerialName("shi") @Json(name = "shi") val shapeId: String?,
)
