/*
 * Favorite entry holding a composite id, an int type and an optional custom name, stored under the
 * short keys "i", "t" and "n" by both JSON libraries.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JsonClass(generateAdapter = true)
@Serializable
data class UnivFavorite(
  @SerialName("i")
  @Json(name = "i")
  val composedId: UnivAgencyAndId,
  @SerialName("t")
  @Json(name = "t")
  val type: Int,
  @SerialName("n")
  @Json(name = "n")
  val customName: String?
)
