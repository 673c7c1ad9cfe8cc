/*
 * Groups one route with its stops and shapes. The same short keys r, sts and shs are set for both
 * kotlinx.serialization and Moshi, so the two formats produce matching JSON.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivElement(
    @SerialName(value = "r")
    @Json(name = "r")
    val route: UnivRoute,
    @SerialName(value = "sts")
    @Json(name = "sts")
    val stops: List<UnivStop>,
    @SerialName(value = "shs")
    @Json(name = "shs")
    val shapes: List<UnivShape>
)
