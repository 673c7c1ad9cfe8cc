/*
 * Pairs an agency id with a route type code under the short keys "a" and "t". The second
 * constructor stores a RouteType as its Int value.
 */
package com.torravel.univ.domain.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.transit.model.RouteType

@Serializable
@JsonClass(generateAdapter = true)
data class UnivAgencyAndType(
    @SerialName("a") @Json(name = "a") val agencyId: String,
    @SerialName("t") @Json(name = "t") val type: Int,
) {
    constructor(agencyId: String, type: RouteType) : this(agencyId = agencyId, type = type.value)
}
