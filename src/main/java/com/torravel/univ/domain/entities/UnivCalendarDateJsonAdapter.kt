/*
 * Reads and writes UnivCalendarDate as a JSON object with the one-letter keys i, d and e, which
 * map to serviceAgencyAndIdString, dateString and exceptionType. fromJson holds each field in a
 * nullable local while it scans the object and builds the entity only after endObject, so the
 * order of fields in the input does not matter. toJson writes all three keys in that fixed order.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class UnivCalendarDateJsonAdapter(moshi: Moshi) : JsonAdapter<UnivCalendarDate>() {
  private val options: JsonReader.Options = JsonReader.Options.of("i", "d", "e")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "serviceAgencyAndIdString")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "exceptionType")

  override fun fromJson(reader: JsonReader): UnivCalendarDate {
    var serviceAgencyAndIdString: String? = null
    var dateString: String? = null
    var exceptionType: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options (i→0, d→1, e→2) or -1. A repeated key
      // overwrites the earlier value, and an explicit JSON null is rejected at once with the
      // property and key named.
      when (reader.selectName(options)) {
        0 -> serviceAgencyAndIdString =
            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serviceAgencyAndIdString", "i", reader)

        1 -> dateString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateString", "d", reader)
        2 -> exceptionType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exceptionType", "e", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null and fails here, and the error names both the
    // property and the JSON key.
    return UnivCalendarDate(
        serviceAgencyAndIdString ?: throw Util.missingProperty("serviceAgencyAndIdString", "i", reader),
        dateString ?: throw Util.missingProperty("dateString", "d", reader),
        exceptionType ?: throw Util.missingProperty("exceptionType", "e", reader)
    )
  }

  override fun toJson(writer: JsonWriter, date: UnivCalendarDate?) {
    if (date == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("i")
    stringAdapter.toJson(writer, date.serviceAgencyAndIdString)
    writer.name("d")
    stringAdapter.toJson(writer, date.dateString)
    writer.name("e")
    intAdapter.toJson(writer, date.exceptionType)
    writer.endObject()
  }

  /**
   * 38 is the exact length of the result: 21 characters of prefix, 16 for the type name and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("UnivCalendarDate").append(')')
    }
}
