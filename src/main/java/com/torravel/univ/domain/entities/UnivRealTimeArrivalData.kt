/*
 * Holds an arrival time in seconds and an optional string map, which both serializers store under
 * the keys "s" and "e".
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivRealTimeArrivalData(
    @SerialName("s") @Json(name = "s") val arrivalTimeSeconds: Long,
    @SerialName("e") @Json(name = "e") val extras: Map<String, String>?
)
