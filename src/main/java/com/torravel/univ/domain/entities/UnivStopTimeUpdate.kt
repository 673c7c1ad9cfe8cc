package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName

/**
 *
 * STOP TIME
 *
 * @property stopAgencyAndIdString agency and id of the stop
 * @property seconds time of the stop, in seconds
 *
 */
@kotlinx.serialization.Serializable
@JsonClass(generateAdapter = true)
internal data class UnivStopTimeUpdate(
    @SerialName("id")
    @Json(name = "id")
    val stopAgencyAndIdString: String,
    @SerialName("s")
    @Json(name = "s")
    val seconds: Long
)
