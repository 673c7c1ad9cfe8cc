/*
 * Holds an agency and an id joined into one string by an underscore, stored under the short key
 * "i". The getters split it back at the first underscore.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivAgencyAndId(
    @SerialName("i") @Json(name = "i") val agencyAndIdString: String
) {
    constructor(agency: String, id: String) : this(agencyAndIdString = "${agency}_${id}")

    val agencyId: String
        get() = agencyAndIdString.split("_")[0]
    /**
     * For example, "MTA_12_A" gives agencyId "MTA" and id "12_A".
     */
    val id: String
        get() = agencyAndIdString.removePrefix("${agencyId}_")
}
