/*
 * Holds one calendar date entry: a service reference string, a date string and an integer
 * exception type, under the short keys "i", "d" and "e".
 */
package com.torravel.univ.domain.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Serializable
@JsonClass(generateAdapter = true)
data class UnivCalendarDate(
    @SerialName("i") @Json(name = "i") val serviceAgencyAndIdString: String,
    @SerialName("d") @Json(name = "d") val dateString: String,
    @SerialName("e") @Json(name = "e") val exceptionType: Int,
)
