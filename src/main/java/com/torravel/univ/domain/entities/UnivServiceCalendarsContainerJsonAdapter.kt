/*
 * Reads and writes UnivServiceCalendarsContainer as a JSON object keyed by its full property
 * names. The calendar map goes to an adapter for Map<Int, List<UnivServiceCalendar>>, so each list
 * element uses whatever UnivServiceCalendar adapter the Moshi instance supplies. Config likewise
 * goes through the UnivAgencyAndType adapter. Reading collects the three values, skips unknown
 * keys and throws on any null or missing one, while writing emits them in fixed order.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UnivServiceCalendarsContainerJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UnivServiceCalendarsContainer>() {
  /**
   * Positions 0 to 2 here are the selectName results the when branches in fromJson match on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("serviceCalendarsMap",
      "config",
      "dateString")

  /**
   * Int::class.javaObjectType gives the boxed Integer that a generic type argument needs. JSON
   * object keys are strings, so the map adapter converts them to and from Int, and a non-numeric
   * key fails parsing.
   */
  private val mapAdapter: JsonAdapter<Map<Int, List<UnivServiceCalendar>>> =
      moshi.adapter<Map<Int, List<UnivServiceCalendar>>>(Types.newParameterizedType(Map::class.java,
      Int::class.javaObjectType, Types.newParameterizedType(List::class.java,
      UnivServiceCalendar::class.java)), emptySet(), "serviceCalendarsMap")

  private val configAdapter: JsonAdapter<UnivAgencyAndType> =
      moshi.adapter<UnivAgencyAndType>(UnivAgencyAndType::class.java, emptySet(), "config")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "dateString")

  /**
   * The capacity 51 equals 21 + 29 + 1, the exact length of the three appended pieces.
   */
  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(")
      append("UnivServiceCalendarsContainer")
      append(')')
    }

  override fun fromJson(reader: JsonReader): UnivServiceCalendarsContainer {
    reader.beginObject()
    var serviceCalendarsMap: Map<Int, List<UnivServiceCalendar>>? = null
    var config: UnivAgencyAndType? = null
    var dateString: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, and an explicit null fails at once.
        0 ->
            serviceCalendarsMap =
                mapAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serviceCalendarsMap",
                "serviceCalendarsMap", reader)
        1 -> config = configAdapter.fromJson(reader) ?: throw Util.unexpectedNull("config",
            "config", reader)
        2 -> dateString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateString",
            "dateString", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The entire unknown value is consumed so the loop resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checks run only after the whole object is consumed. For example, a payload lacking
    // "dateString" fails here with missingProperty.
    return UnivServiceCalendarsContainer(
        serviceCalendarsMap = serviceCalendarsMap
            ?: throw Util.missingProperty("serviceCalendarsMap", "serviceCalendarsMap", reader),
        config = config ?: throw Util.missingProperty("config", "config", reader),
        dateString = dateString ?: throw Util.missingProperty("dateString", "dateString", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: UnivServiceCalendarsContainer?) {
    // Null values are rejected, so nullability is left to a nullSafe() wrapper.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("serviceCalendarsMap")
    mapAdapter.toJson(writer, value.serviceCalendarsMap)
    writer.name("config")
    configAdapter.toJson(writer, value.config)
    writer.name("dateString")
    stringAdapter.toJson(writer, value.dateString)
    writer.endObject()
  }
}
