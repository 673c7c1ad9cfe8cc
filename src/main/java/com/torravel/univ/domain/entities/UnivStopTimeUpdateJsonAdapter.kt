/*
 * Converts UnivStopTimeUpdate to and from a JSON object with the short keys "id" and "s" using
 * Moshi. The constructor gets a String adapter and a primitive long adapter from the Moshi
 * instance. fromJson reads the keys in any order into nullable locals and builds the object only
 * after the closing brace. toJson writes both keys in a fixed order.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class UnivStopTimeUpdateJsonAdapter(moshi: Moshi) : JsonAdapter<UnivStopTimeUpdate>() {
  /**
   * The index in this list is the number selectName returns, so 0 means "id" and 1 means "s" in
   * the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "s")

  private val stopAgencyAndIdStringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "stopAgencyAndIdString")

  private val secondsAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "seconds")

  override fun fromJson(reader: JsonReader): UnivStopTimeUpdate {
    var stopAgencyAndIdString: String? = null
    var seconds: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> stopAgencyAndIdString = stopAgencyAndIdStringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("stopAgencyAndIdString", "id", reader)
        // A JSON null for either key throws at once instead of being stored. If a key is repeated,
        // the last value read wins.
        1 -> seconds = secondsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seconds", "s",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are checked only here, after endObject. For example, {"id":"x"} fails on
    // seconds with key "s".
    return UnivStopTimeUpdate(
        stopAgencyAndIdString = stopAgencyAndIdString ?: throw Util.missingProperty("stopAgencyAndIdString",
            "id", reader),
        seconds = seconds ?: throw Util.missingProperty("seconds", "s", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: UnivStopTimeUpdate?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stopAgencyAndIdStringAdapter.toJson(writer, value.stopAgencyAndIdString)
    writer.name("s")
    secondsAdapter.toJson(writer, value.seconds)
    writer.endObject()
  }

  override fun toString(): String =
      buildString(40) {
        append("GeneratedJsonAdapter(").append("UnivStopTimeUpdate").append(')')
      }
}
