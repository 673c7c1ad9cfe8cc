/*
 * Moshi adapter that reads and writes UnivRoute under the same short keys as the data class.
 * fromJson scans the object once, parking each field in a nullable local, and builds the route
 * only after endObject. A key present with JSON null fails at once, while an absent key fails only
 * at construction. toJson writes all six keys in a fixed order, which fromJson accepts back. One
 * string adapter serves all four string fields.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class UnivRouteJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnivRoute>() {
    /**
     * selectName returns the index into this list, so the when branches 0 to 5 in fromJson depend
     * on this order; reordering keys without renumbering the branches would put values into the
     * wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("t", "i", "h", "c",
        "n", "mts")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "agencyAndIdString")

    private val listOfUnivModelTripAdapter: JsonAdapter<List<UnivModelTrip>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, UnivModelTrip::class.java),
        emptySet(), "modelTrips")

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("UnivRoute").append(')')
    }

    /**
     * Each local stays null until its key is read, so null here means "key not seen". If a key
     * appears twice, the later value wins because each branch just reassigns.
     */
    override fun fromJson(reader: JsonReader): UnivRoute {
        var type: Int? = null
        var agencyAndIdString: String? = null
        var humanId: String? = null
        var colorHex: String? = null
        var name: String? = null
        var modelTrips: List<UnivModelTrip>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a known key is rejected here, and the error names both the
                // property and its JSON key.
                0 -> type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                    "t", reader)
                1 -> agencyAndIdString = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("agencyAndIdString", "i", reader)
                2 -> humanId = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("humanId", "h", reader)
                3 -> colorHex = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("colorHex", "c", reader)
                4 -> name = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("name", "n", reader)
                5 -> modelTrips = listOfUnivModelTripAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("modelTrips", "mts", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in argument order. For example, an object holding only "t" and
        // "i" fails on humanId, the first absent one.
        return UnivRoute(
            type = type ?: throw Util.missingProperty("type", "t", reader),
            agencyAndIdString = agencyAndIdString ?: throw Util.missingProperty("agencyAndIdString",
                "i", reader),
            humanId = humanId ?: throw Util.missingProperty("humanId", "h", reader),
            colorHex = colorHex ?: throw Util.missingProperty("colorHex", "c", reader),
            name = name ?: throw Util.missingProperty("name", "n", reader),
            modelTrips = modelTrips ?: throw Util.missingProperty("modelTrips", "mts",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UnivRoute?) {
        // A null route is refused rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written on each call, so the output always carries all six keys that
        // fromJson requires.
        writer.beginObject()
        writer.name("t")
        intAdapter.toJson(writer, value.type)
        writer.name("i")
        stringAdapter.toJson(writer, value.agencyAndIdString)
        writer.name("h")
        stringAdapter.toJson(writer, value.humanId)
        writer.name("c")
        stringAdapter.toJson(writer, value.colorHex)
        writer.name("n")
        stringAdapter.toJson(writer, value.name)
        writer.name("mts")
        listOfUnivModelTripAdapter.toJson(writer, value.modelTrips)
        writer.endObject()
    }
}
