/*
 * Converts a UnivElement to and from a compact JSON object whose keys "r", "sts" and "shs" hold
 * its route, its stop list and its shape list. Each key is handled by a nested Moshi adapter,
 * built once from the Moshi instance given to the constructor. fromJson collects the three values
 * in any order and builds the element only after the object closes. toJson writes them back in a
 * fixed order.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UnivElementJsonAdapter(
  moshi: Moshi
): JsonAdapter<UnivElement>() {
  /**
   * selectName returns a key's position in this list, so 0, 1 and 2 match the when branches in
   * fromJson, and any other key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("r", "sts", "shs")

  private val routeAdapter: JsonAdapter<UnivRoute> = moshi.adapter(UnivRoute::class.java,
      emptySet(), "route")

  private val stopsAdapter: JsonAdapter<List<UnivStop>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      UnivStop::class.java), emptySet(), "stops")

  private val shapesAdapter: JsonAdapter<List<UnivShape>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      UnivShape::class.java), emptySet(), "shapes")

  override fun toString(): String = "GeneratedJsonAdapter(UnivElement)"

  override fun fromJson(reader: JsonReader): UnivElement {
    var route: UnivRoute? = null
    var stops: List<UnivStop>? = null
    var shapes: List<UnivShape>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may arrive in any order, and a key that appears twice keeps its last value.
      when (reader.selectName(options)) {
        // A key that is present with a JSON null value fails here at once, rather than being
        // reported as missing later.
        0 -> route = routeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("route",
            "r", reader)
        1 -> stops = stopsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stops",
            "sts", reader)
        2 -> shapes = shapesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shapes",
            "shs", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This check runs only after the whole object is read, so a missing key is reported under its
    // JSON name, for example "sts" for stops.
    return UnivElement(
        route = route ?: throw Util.missingProperty("route", "r", reader),
        stops = stops ?: throw Util.missingProperty("stops", "sts", reader),
        shapes = shapes ?: throw Util.missingProperty("shapes", "shs", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: UnivElement?) {
    // A null value is rejected; wrapping the adapter with nullSafe writes JSON null instead.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("r")
    routeAdapter.toJson(writer, value.route)
    writer.name("sts")
    stopsAdapter.toJson(writer, value.stops)
    writer.name("shs")
    shapesAdapter.toJson(writer, value.shapes)
    writer.endObject()
  }
}
