/*
 * Reads and writes UnivStopTimesContainer as a JSON object whose keys match its property names.
 * Three adapters taken from the Moshi instance at construction handle the nested map, the config
 * and the date string. fromJson accepts the keys in any order and checks for missing ones only
 * after the object closes. toJson writes them in a fixed order. Only the string-keyed map goes
 * through JSON.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class UnivStopTimesContainerJsonAdapter(moshi: Moshi) : JsonAdapter<UnivStopTimesContainer>() {
  /**
   * The position in this list is the value selectName returns. Reordering these names without also
   * reordering the when branches would put values into the wrong variables.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("serializableLightTrip2StopTimesMap",
      "config", "dateString")

  /**
   * Builds the type Map<String, List<UnivStopTime>> at run time. The Moshi instance must be able
   * to supply adapters for UnivStopTime and UnivAgencyAndType, or constructing this adapter fails.
   */
  private val mapAdapter: JsonAdapter<Map<String, List<UnivStopTime>>> = moshi.adapter(Types.newParameterizedType(
      Map::class.java, String::class.java, Types.newParameterizedType(List::class.java,
      UnivStopTime::class.java)), emptySet(), "serializableLightTrip2StopTimesMap")

  private val configAdapter: JsonAdapter<UnivAgencyAndType> =
      moshi.adapter(UnivAgencyAndType::class.java, emptySet(), "config")

  private val dateStringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "dateString")

  override fun fromJson(reader: JsonReader): UnivStopTimesContainer {
    var serializableLightTrip2StopTimesMap: Map<String, List<UnivStopTime>>? = null
    var config: UnivAgencyAndType? = null
    var dateString: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for any of the three keys throws here, naming both the property
        // and the key.
        0 -> serializableLightTrip2StopTimesMap = mapAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("serializableLightTrip2StopTimesMap",
                "serializableLightTrip2StopTimesMap", reader)
        1 -> config = configAdapter.fromJson(reader) ?: throw Util.unexpectedNull("config",
            "config", reader)
        2 -> dateString = dateStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateString",
            "dateString", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName followed by skipValue drops an unknown key together with its whole value,
          // including nested arrays or objects.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each absent key throws here. For example, an object holding only "config" and "dateString"
    // fails on serializableLightTrip2StopTimesMap.
    return UnivStopTimesContainer(
        serializableLightTrip2StopTimesMap = serializableLightTrip2StopTimesMap ?:
            throw Util.missingProperty("serializableLightTrip2StopTimesMap",
            "serializableLightTrip2StopTimesMap", reader), config = config ?:
            throw Util.missingProperty("config", "config", reader),
        dateString = dateString ?: throw Util.missingProperty("dateString", "dateString", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: UnivStopTimesContainer?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("serializableLightTrip2StopTimesMap")
    mapAdapter.toJson(writer, value.serializableLightTrip2StopTimesMap)
    writer.name("config")
    configAdapter.toJson(writer, value.config)
    writer.name("dateString")
    dateStringAdapter.toJson(writer, value.dateString)
    writer.endObject()
  }

  override fun toString(): String =
      buildString(44) {
        append("GeneratedJsonAdapter(").append("UnivStopTimesContainer").append(')')
      }
}
