/*
 * Pairs one UnivModelTrip with a list of strings, and both kotlinx.serialization and Moshi store
 * them under the short keys "m" and "tis".
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivModelTripWithIds(
    @SerialName("m") @Json(name = "m") val modelTrip: UnivModelTrip,
    @SerialName("tis") @Json(name = "tis") val tripsAgencyAndIds: List<String>
)
