package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Time at which transport arrives at a stop.
 */
@Serializable
@JsonClass(generateAdapter = true)
internal data class UnivStopTime(

    @Json(name = "i")
    @SerialName("i")
    val stopAgencyAndIdString: String,

    // measured in seconds since 00:00:00.
    @Json(name = "at")
    @SerialName("at")
    val arrivalTimeSecondsSinceMidnight: Int,

    @Json(name = "s")
    @SerialName("s")
    val sequence: Int,

)
