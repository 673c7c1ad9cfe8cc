/*
 * Holds one trip record for both Moshi and kotlinx.serialization, stored under short JSON keys,
 * with an optional shape id.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * UnivTripJsonAdapter reads and writes these same short keys, so renaming a key means changing
 * both places.
 */
@JsonClass(generateAdapter = true)
@Serializable
data class UnivTrip(
  @Json(name = "i") @SerialName(value = "i") val composedId: UnivAgencyAndId,
  @Json(name = "h") @SerialName(value = "h") val head: String,
  @Json(name = "sis") @SerialName(value = "sis") val stopIds: List<UnivAgencyAndId>,
  @Json(name = "shi") @SerialName(value = "shi") val shapeId: String?,
)
