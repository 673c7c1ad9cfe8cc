/*
 * Converts UnivServiceCalendar to and from a compact JSON object whose four string fields use the
 * short keys "i", "sd", "ed" and "d". Reading matches each key against a prebuilt options table
 * and fills nullable locals. It skips unknown keys, then builds the entity, throwing if any field
 * was null or absent. Writing emits the same four keys in fixed order through one shared String
 * adapter.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UnivServiceCalendarJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UnivServiceCalendar>() {
  /**
   * selectName returns each key's index in this list, so the when branches 0 to 3 depend on this
   * exact order, and reordering it would swap fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("i",
      "sd",
      "ed",
      "d")

  /**
   * A single String adapter is reused for all four fields in both directions.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "serviceAgencyAndIdString")

  override fun fromJson(reader: JsonReader): UnivServiceCalendar {
    reader.beginObject()
    var serviceAgencyAndIdString: String? = null
    var startLocalDate: String? = null
    var endLocalDate: String? = null
    var weekDaysString: String? = null
    while (reader.hasNext()) {
      // A key not in options yields -1, and a repeated key simply overwrites the earlier value.
      when (reader.selectName(options)) {
        // An explicit JSON null fails at once instead of being treated as an absent key.
        0 ->
            serviceAgencyAndIdString =
                stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serviceAgencyAndIdString",
                "i", reader)
        1 ->
            startLocalDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startLocalDate",
                "sd", reader)
        2 ->
            endLocalDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endLocalDate",
                "ed", reader)
        3 -> weekDaysString =
                stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("weekDaysString", "d",
                reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, nested objects included, so extra keys never break
          // parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key never seen leaves its local null and raises missingProperty naming the property and
    // its JSON key. For example, an object with only "i" and "sd" fails on endLocalDate.
    return UnivServiceCalendar(
        serviceAgencyAndIdString = serviceAgencyAndIdString
            ?: throw Util.missingProperty("serviceAgencyAndIdString", "i", reader),
        startLocalDate = startLocalDate ?: throw Util.missingProperty("startLocalDate", "sd",
            reader),
        endLocalDate = endLocalDate ?: throw Util.missingProperty("endLocalDate", "ed", reader),
        weekDaysString = weekDaysString ?: throw Util.missingProperty("weekDaysString", "d",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: UnivServiceCalendar?) {
    // Nullability is left to a nullSafe() wrapper, so this adapter itself only ever writes an
    // object.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("i")
    stringAdapter.toJson(writer, value.serviceAgencyAndIdString)
    writer.name("sd")
    stringAdapter.toJson(writer, value.startLocalDate)
    writer.name("ed")
    stringAdapter.toJson(writer, value.endLocalDate)
    writer.name("d")
    stringAdapter.toJson(writer, value.weekDaysString)
    writer.endObject()
  }

  /**
   * The capacity 41 equals 21 + 19 + 1, the exact length of the three appended pieces.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(")
      append("UnivServiceCalendar")
      append(')')
    }
}
