/*
 * Holds one stop, serialized by both kotlinx.serialization and Moshi under the short keys, with
 * its coordinates kept as strings. composedId turns the stored id string into a UnivAgencyAndId
 * when it is read.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A stop, with the keys of UnivStopJsonAdapter. Latitude and longitude travel as strings.
 */
@Serializable
@JsonClass(generateAdapter = true)
data class UnivStop(
    @SerialName("i") @Json(name = "i") val agencyAndIdString: String,
    @SerialName("h") @Json(name = "h") val humanId: String,
    @SerialName("n") @Json(name = "n") val name: String,
    @SerialName("t") @Json(name = "t") val lat: String,
    @SerialName("g") @Json(name = "g") val lng: String,
) {
    /**
     * A getter with no backing field, so each read builds a new UnivAgencyAndId from
     * agencyAndIdString, and data-class equals and copy never include it.
     */
    val composedId: UnivAgencyAndId
        get() = UnivAgencyAndId(agencyAndIdString)
}
