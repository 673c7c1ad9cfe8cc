package com.torravel.univ.domain.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
* A trip object stripped of everything not important.
 *
 * @param agencyAndIdString the compound id assigned to the light trip
 * @param serviceAgencyAndIdString the compound id assigned to the light service linked to the trip
 * @param routeAgencyAndIdString the compound id assigned to the route linked to the trip
 * @param head the trip head sign
*/


@Serializable
@JsonClass(generateAdapter = true)
data class UnivLightTrip(
    @SerialName("i")
    @Json(name = "i")
    val agencyAndIdString: String,
    @SerialName("s")
    @Json(name = "s")
    val serviceAgencyAndIdString: String,
    @SerialName("r")
    @Json(name = "r")
    val routeAgencyAndIdString: String,
    @SerialName("h")
    @Json(name = "h")
    val head: String,
)
