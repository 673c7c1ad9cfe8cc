/*
 * Converts UnivStopRoutesScheduledTimes to and from Moshi JSON objects with the keys "si" and
 * "tl". fromJson reads the keys in any order into nullable locals and skips unknown keys, then
 * builds the object, throwing if either key is missing or holds null. toJson writes both keys in a
 * fixed order. The string and list values are handled by adapters obtained from the Moshi instance
 * at construction.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class UnivStopRoutesScheduledTimesJsonAdapter(moshi: Moshi) :
    JsonAdapter<UnivStopRoutesScheduledTimes>() {
  /**
   * selectName returns the index of a key in this list, 0 for "si" and 1 for "tl", so the order
   * must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("si", "tl")

  private val stopAgencyAndIdStringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "stopAgencyAndIdString")

  /**
   * Each list element is decoded by whatever adapter Moshi resolves for
   * UnivStopInRouteScheduledTimes.
   */
  private val stopInRouteScheduledTimesListAdapter:
      JsonAdapter<List<UnivStopInRouteScheduledTimes>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      UnivStopInRouteScheduledTimes::class.java), emptySet(), "stopInRouteScheduledTimesList")

  override fun fromJson(reader: JsonReader): UnivStopRoutesScheduledTimes {
    var stopAgencyAndIdString: String? = null
    var stopInRouteScheduledTimesList: List<UnivStopInRouteScheduledTimes>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here with unexpectedNull, while an absent key fails later
        // with missingProperty.
        0 -> stopAgencyAndIdString = stopAgencyAndIdStringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("stopAgencyAndIdString", "si", reader)

        1 -> stopInRouteScheduledTimesList =
            stopInRouteScheduledTimesListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stopInRouteScheduledTimesList",
            "tl", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key repeats, the later value wins because the local is reassigned; for example,
    // {"si":"a","si":"b"} yields "b".
    return UnivStopRoutesScheduledTimes(
        stopAgencyAndIdString = stopAgencyAndIdString ?: throw
            Util.missingProperty("stopAgencyAndIdString", "si", reader),
        stopInRouteScheduledTimesList = stopInRouteScheduledTimesList ?: throw
            Util.missingProperty("stopInRouteScheduledTimesList", "tl", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: UnivStopRoutesScheduledTimes?) {
    // A null value is rejected, so callers that need to write null must wrap this adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("si")
    stopAgencyAndIdStringAdapter.toJson(writer, value.stopAgencyAndIdString)
    writer.name("tl")
    stopInRouteScheduledTimesListAdapter.toJson(writer, value.stopInRouteScheduledTimesList)
    writer.endObject()
  }

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("UnivStopRoutesScheduledTimes").append(')')
    }
}
