/*
 * Holds light trips grouped by service id string, plus a config and a date string, and exposes the
 * same grouping rekeyed by UnivAgencyAndId.
 */
package com.torravel.univ.domain.entities

import java.util.LinkedHashMap

import kotlinx.serialization.Serializable

import com.squareup.moshi.JsonClass

@Serializable
@JsonClass(generateAdapter = true)
data class UnivLightTripsContainer(
    val serializableServiceId2lightTripsMap: Map<String, List<UnivLightTrip>>,
    val config: UnivAgencyAndType,
    val dateString: String,
)
{
    /**
     * Computed once on first access; the LinkedHashMap keeps the source key order, and the !!
     * holds because each key comes from the same map.
     */
    val lightTripsByServiceId: Map<UnivAgencyAndId, List<UnivLightTrip>> by lazy {
        // rebuild the light trips map keyed by parsed ids
        LinkedHashMap<UnivAgencyAndId, List<UnivLightTrip>>().apply {
            serializableServiceId2lightTripsMap.keys.forEach {
                put(UnivAgencyAndId(it), serializableServiceId2lightTripsMap[it]!!)
            }
        }
    }
}
