/*
 * Converts UnivStopTime to and from JSON objects with the keys "i", "at" and "s". fromJson accepts
 * the keys in any order, skips unknown keys, and throws if any of the three is absent or null.
 * toJson writes all three keys in that fixed order. One Int adapter serves both the arrival time
 * and the sequence.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class UnivStopTimeJsonAdapter(moshi: Moshi) : JsonAdapter<UnivStopTime>() {
  /**
   * The indices 0, 1 and 2 returned by selectName map to the when branches in fromJson in this
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("i", "at", "s")

  private val stopAgencyAndIdStringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "stopAgencyAndIdString")

  /**
   * This adapter is reused for sequence, even though the name argument mentions only the arrival
   * time.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "arrivalTimeSecondsSinceMidnight")

  override fun fromJson(reader: JsonReader): UnivStopTime {
    var stopAgencyAndIdString: String? = null
    var arrivalTimeSecondsSinceMidnight: Int? = null
    var sequence: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> stopAgencyAndIdString = stopAgencyAndIdStringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("stopAgencyAndIdString", "i", reader)

        // No range check is made here, so a value such as 90000, which is past 24 hours, is
        // accepted unchanged.
        1 -> arrivalTimeSecondsSinceMidnight = intAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("arrivalTimeSecondsSinceMidnight", "at", reader)

        2 -> sequence = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sequence", "s",
            reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key is reported only after the whole object has been consumed; for example,
    // {"i":"x","at":3600} throws missingProperty for "sequence" at this point.
    return UnivStopTime(
        stopAgencyAndIdString = stopAgencyAndIdString ?: throw
            Util.missingProperty("stopAgencyAndIdString", "i", reader),
        arrivalTimeSecondsSinceMidnight = arrivalTimeSecondsSinceMidnight ?: throw
            Util.missingProperty("arrivalTimeSecondsSinceMidnight", "at", reader),
        sequence = sequence ?: throw Util.missingProperty("sequence", "s", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: UnivStopTime?) {
    // A null value is rejected, so callers that need to write null must wrap this adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("i")
    stopAgencyAndIdStringAdapter.toJson(writer, value.stopAgencyAndIdString)
    writer.name("at")
    intAdapter.toJson(writer, value.arrivalTimeSecondsSinceMidnight)
    writer.name("s")
    intAdapter.toJson(writer, value.sequence)
    writer.endObject()
  }

  /**
   * The 34 passed to buildString is only the starting capacity of the builder, sized to the
   * resulting text.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("UnivStopTime").append(')')
    }
}
