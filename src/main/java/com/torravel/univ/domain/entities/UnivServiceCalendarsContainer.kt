/*
 * Holds service calendars grouped under integer keys, together with their config and a date
 * string.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

@JsonClass(generateAdapter = true)
@Serializable
data class UnivServiceCalendarsContainer(
  val serviceCalendarsMap: Map<Int, List<UnivServiceCalendar>>,
  val config: UnivAgencyAndType,
  val  dateString: String
) {
  /**
   * Built on first access and then cached, in the map's value iteration order.
   */
  val allCalendars: List<UnivServiceCalendar> by lazy {
    serviceCalendarsMap
        .values
        .flatten()
        .toList()
  }

}
