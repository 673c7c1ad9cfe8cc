/*
 * Converts UnivCalendarDatesContainer to and from a JSON object whose keys equal the property
 * names. Each field goes to its own delegate adapter, obtained from the Moshi instance at
 * construction, so the nested UnivCalendarDate lists and the UnivAgencyAndType config are handled
 * by whatever adapters that Moshi resolves for those types.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util

class UnivCalendarDatesContainerJsonAdapter(moshi: Moshi) : JsonAdapter<UnivCalendarDatesContainer>() {
  private val options: JsonReader.Options = JsonReader.Options.of("calendarDatesMap", "config",
      "dateString")

  /**
   * The full type Map<String, List<UnivCalendarDate>> is built with Types so that Moshi resolves
   * map and list adapters for the element type instead of raw collections.
   */
  private val calendarDatesMapAdapter: JsonAdapter<Map<String, List<UnivCalendarDate>>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Types.newParameterizedType(List::class.java, UnivCalendarDate::class.java)), emptySet(),
      "calendarDatesMap")

  private val configAdapter: JsonAdapter<UnivAgencyAndType> = moshi.adapter(UnivAgencyAndType::class.java, emptySet(),
      "config")

  private val dateStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "dateString")

  override fun fromJson(reader: JsonReader): UnivCalendarDatesContainer {
    var calendarDatesMap: Map<String, List<UnivCalendarDate>>? = null
    var config: UnivAgencyAndType? = null
    var dateString: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Fields are accepted in any order. Unknown keys are skipped together with their values, a
      // repeated key keeps its last value, and a JSON null fails immediately.
      when (reader.selectName(options)) {
        0 -> calendarDatesMap =
            calendarDatesMapAdapter.fromJson(reader) ?: throw Util.unexpectedNull("calendarDatesMap",
                "calendarDatesMap", reader)

        1 -> config = configAdapter.fromJson(reader) ?: throw Util.unexpectedNull("config", "config", reader)
        2 -> dateString = dateStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateString", "dateString", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are detected only here, after the whole object has been consumed.
    return UnivCalendarDatesContainer(
        calendarDatesMap ?: throw Util.missingProperty("calendarDatesMap", "calendarDatesMap",
            reader),
        config ?: throw Util.missingProperty("config", "config", reader),
        dateString ?: throw Util.missingProperty("dateString", "dateString", reader)
    )
  }

  override fun toJson(writer: JsonWriter, container: UnivCalendarDatesContainer?) {
    if (container == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("calendarDatesMap")
    calendarDatesMapAdapter.toJson(writer, container.calendarDatesMap)
    writer.name("config")
    configAdapter.toJson(writer, container.config)
    writer.name("dateString")
    dateStringAdapter.toJson(writer, container.dateString)
    writer.endObject()
  }

  /**
   * 48 is the sum of 21 characters of prefix, 26 for the type name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("UnivCalendarDatesContainer").append(')')
    }
}
