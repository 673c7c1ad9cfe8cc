package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A stop as the screens show it: the stop, its agency configuration and the routes that call at
 * it.
 */
@Serializable
@JsonClass(generateAdapter = true)
data class UnivUiStop(
    @SerialName("s") @Json(name = "s") val stop: UnivStop,
    @SerialName("c") @Json(name = "c") val agencyAndType: UnivAgencyAndType,
    @SerialName("rs") @Json(name = "rs") val routes: List<UnivRoute>,
)
