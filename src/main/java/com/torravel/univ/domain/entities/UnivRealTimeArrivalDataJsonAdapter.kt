/*
 * Reads and writes UnivRealTimeArrivalData as a JSON object with the keys "s" and "e". fromJson
 * gathers values into nullable locals and needs only "s" at the end. "e" may be missing or null.
 * toJson always writes both names and passes a null extras to the map adapter unchanged.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class UnivRealTimeArrivalDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UnivRealTimeArrivalData>() {
  /**
   * Index 0 is "s" and 1 is "e". Any other name gives -1 and is skipped with its value.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("s", "e")

  /**
   * Built for the primitive long type to match the non-null arrivalTimeSeconds.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "arrivalTimeSeconds")

  private val extrasAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
          String::class.java), emptySet(), "extras")

  public override fun fromJson(reader: JsonReader): UnivRealTimeArrivalData {
    var arrivalTimeSeconds: Long? = null
    var extras: Map<String, String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> arrivalTimeSeconds = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("arrivalTimeSeconds", "s", reader)
        // Unlike "s", a null here is kept, so an explicit null and a missing key both leave extras
        // null.
        1 -> extras = extrasAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only arrivalTimeSeconds is required. For example, {"e":{}} fails here, while {"s":5} gives
    // extras null.
    return UnivRealTimeArrivalData(
        arrivalTimeSeconds = arrivalTimeSeconds ?: throw Util.missingProperty("arrivalTimeSeconds",
            "s", reader),
        extras = extras
    )
  }

  /**
   * A null value is rejected because only non-null objects are written.
   */
  public override fun toJson(writer: JsonWriter, value: UnivRealTimeArrivalData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("s")
    longAdapter.toJson(writer, value.arrivalTimeSeconds)
    writer.name("e")
    extrasAdapter.toJson(writer, value.extras)
    writer.endObject()

  }

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("UnivRealTimeArrivalData").append(')')
    }
}
