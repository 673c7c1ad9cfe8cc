/*
 * Reads and writes UnivElementsContainer as a JSON object keyed by its property names. fromJson
 * walks the object once, storing each recognized key in a nullable local and skipping unknown
 * keys. It then requires all four values before building the container. toJson always writes all
 * four keys in declaration order, delegating each value to its own adapter.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UnivElementsContainerJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UnivElementsContainer>() {
  /**
   * selectName returns 0 to 3 by position in this list, and the when branches below rely on that
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("dateString", "config",
      "elements", "uiStopIndexes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "dateString")

  private val configAdapter: JsonAdapter<UnivAgencyAndType> = moshi.adapter(UnivAgencyAndType::class.java, emptySet(), "config")

  /**
   * Because this is built from a parameterized List type, Moshi supplies an adapter for
   * UnivElement items rather than for a raw list.
   */
  private val elementsAdapter: JsonAdapter<List<UnivElement>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      UnivElement::class.java), emptySet(), "elements")

  /**
   * The nested parameterized type describes Map<String, List<String>>, so each JSON object key
   * becomes a map key and each value must be an array of strings.
   */
  private val uiStopIndexesAdapter: JsonAdapter<Map<String, List<String>>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Types.newParameterizedType(List::class.java, String::class.java)), emptySet(), "uiStopIndexes")

  override fun toString(): String = "GeneratedJsonAdapter(UnivElementsContainer)"
  override fun fromJson(reader: JsonReader): UnivElementsContainer {
    var dateString: String? = null
    var config: UnivAgencyAndType? = null
    var elements: List<UnivElement>? = null
    var uiStopIndexes: Map<String, List<String>>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys (-1) are skipped together with their values, so extra fields in the input do
      // not fail the read.
      when (reader.selectName(options)) {
        0 -> dateString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateString",
            "dateString", reader)
        1 -> config = configAdapter.fromJson(reader) ?: throw Util.unexpectedNull("config",
            "config", reader)
        2 -> elements = elementsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("elements",
            "elements", reader)
        3 -> uiStopIndexes = uiStopIndexesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uiStopIndexes",
            "uiStopIndexes", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the JSON throws missingProperty here, while a key present with null has
    // already thrown unexpectedNull above.
    return UnivElementsContainer(
        dateString = dateString ?: throw Util.missingProperty("dateString", "dateString", reader),
        config = config ?: throw Util.missingProperty("config", "config", reader),
        elements = elements ?: throw Util.missingProperty("elements", "elements", reader),
        uiStopIndexes = uiStopIndexes ?: throw Util.missingProperty("uiStopIndexes",
            "uiStopIndexes", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: UnivElementsContainer?) {
    // A null value is rejected; callers who need JSON null must wrap the adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dateString")
    stringAdapter.toJson(writer, value.dateString)
    writer.name("config")
    configAdapter.toJson(writer, value.config)
    writer.name("elements")
    elementsAdapter.toJson(writer, value.elements)
    writer.name("uiStopIndexes")
    uiStopIndexesAdapter.toJson(writer, value.uiStopIndexes)
    writer.endObject()
  }
}
