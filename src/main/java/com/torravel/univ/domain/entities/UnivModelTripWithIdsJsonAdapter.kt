/*
 * Reads and writes UnivModelTripWithIds as a JSON object with the keys "m" and "tis". Each value
 * goes to a child adapter that is built once from the Moshi instance. fromJson gathers values into
 * nullable locals and needs both keys before it builds the object. toJson writes the keys in a
 * fixed order.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class UnivModelTripWithIdsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UnivModelTripWithIds>() {
  /**
   * The order here sets the when branches below: 0 is "m", 1 is "tis", and any other name gives
   * -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("m", "tis")

  private val modelTripAdapter: JsonAdapter<UnivModelTrip> = moshi.adapter(UnivModelTrip::class.java,
      emptySet(), "modelTrip")

  private val tripsAgencyAndIdsAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "tripsAgencyAndIds")

  public override fun fromJson(reader: JsonReader): UnivModelTripWithIds {
    var modelTrip: UnivModelTrip? = null
    var tripsAgencyAndIds: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for either key fails at once instead of counting as absent.
        0 -> modelTrip = modelTripAdapter.fromJson(reader) ?: throw Util.unexpectedNull("modelTrip",
            "m", reader)
        1 -> tripsAgencyAndIds = tripsAgencyAndIdsAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("tripsAgencyAndIds", "tis", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared fails here. If a key repeats, the last value read wins.
    return UnivModelTripWithIds(
        modelTrip = modelTrip ?: throw Util.missingProperty("modelTrip", "m", reader),
        tripsAgencyAndIds = tripsAgencyAndIds ?: throw Util.missingProperty("tripsAgencyAndIds",
            "tis", reader)
    )
  }

  /**
   * A null value is rejected because only non-null objects are written, so a nullable use needs
   * nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value: UnivModelTripWithIds?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("m")
    modelTripAdapter.toJson(writer, value.modelTrip)
    writer.name("tis")
    tripsAgencyAndIdsAdapter.toJson(writer, value.tripsAgencyAndIds)
    writer.endObject()

  }

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UnivModelTripWithIds").append(')')
    }
}
