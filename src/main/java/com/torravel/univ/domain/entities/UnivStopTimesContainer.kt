package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonClass

/**
 *
 * Container of the stop times, keyed by the string form of a [UnivAgencyAndId].
 *
 */
@kotlinx.serialization.Serializable
@JsonClass(generateAdapter = true)
internal data class UnivStopTimesContainer(
    val serializableLightTrip2StopTimesMap: Map<String, List<UnivStopTime>>,
    val config: UnivAgencyAndType,
    val dateString: String
) {
  /**
   * Built once on first access. Because it sits outside the constructor, equals and copy ignore
   * it.
   */
  private val lazyTripStopTimesMap: Map<UnivAgencyAndId, List<UnivStopTime>> by lazy {
    serializableLightTrip2StopTimesMap.mapKeysTo(mutableMapOf()) { (key, _) ->
      UnivAgencyAndId(key)
    }
  }

}
