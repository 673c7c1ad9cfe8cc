/*
 * Pairs an agency-and-type config and a date string with a string-to-string map of trip heads.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

@JsonClass(generateAdapter = true)
@Serializable
data class UnivTripHeadsContainer(
  val config: UnivAgencyAndType,
  val dateString: String,
  val tripsToHeadsMap: Map<String, String>,
)
