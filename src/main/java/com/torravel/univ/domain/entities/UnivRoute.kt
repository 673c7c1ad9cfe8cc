/*
 * Route record whose fields are written under short keys ("t", "i", "h", "c", "n", "mts") by both
 * kotlinx.serialization and Moshi, so both formats share one JSON shape. The composite id is
 * stored only as its string, and the secondary constructor flattens a UnivAgencyAndId into that
 * string.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivRoute(
    @SerialName("t") @Json(name = "t") val type: Int,
    @SerialName("i") @Json(name = "i") val agencyAndIdString: String,
    @SerialName("h") @Json(name = "h") val humanId: String,
    @SerialName("c") @Json(name = "c") val colorHex: String,
    @SerialName("n") @Json(name = "n") val name: String,

    @SerialName("mts") @Json(name = "mts") val modelTrips: List<UnivModelTrip>
) {

    constructor(
        type: Int,
        composedId: UnivAgencyAndId,
        humanId: String,
        colorHex: String,
        name: String,
        modelTrips: List<UnivModelTrip>
    ) : this(
        type,
        composedId.agencyAndIdString,
        humanId,
        colorHex,
        name,
        modelTrips
    )

    /**
     * Rebuilt from the stored string on every read and not cached, so agencyAndType pays for this
     * too.
     */
    val agencyAndId: UnivAgencyAndId
        get() = UnivAgencyAndId(agencyAndIdString)

    val agencyAndType: UnivAgencyAndType
        get() = UnivAgencyAndType(agencyAndId.agencyId, type)
}
