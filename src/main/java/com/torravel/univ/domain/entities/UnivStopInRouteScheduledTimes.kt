package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The one-letter keys are the JSON names for both kotlinx.serialization and Moshi, so keep each
 * pair identical.
 */
@Serializable @JsonClass(generateAdapter = true)
data class UnivStopInRouteScheduledTimes(
        /** Agency and route id string */
        @SerialName("r") @Json(name = "r") val routeAgencyAndIdString: String,

        /** Route type */
        @SerialName("t") @Json(name = "t") val type: Int,

        /** Route head */
        @SerialName("h") @Json(name = "h") val head: String,

        /** List of arrival times, in seconds after midnight */
        @SerialName("l") @Json(name = "l") val arrivalTimeSecondsSinceMidnightList: List<Int>

        ) {
    /**
     * Builds a new UnivAgencyAndId on every access; nothing is cached.
     */
    val routeAgencyAndId: UnivAgencyAndId
        get() = UnivAgencyAndId(routeAgencyAndIdString)
}
