/*
 * Converts UnivStop to and from a JSON object with the keys i, h, n, t and g, all read and written
 * through one String adapter taken from the Moshi instance. fromJson fills five nullable locals
 * while walking the keys and constructs UnivStop only after endObject, so every key must be
 * present and non-null. toJson writes the same five keys back in a fixed order.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class UnivStopJsonAdapter(moshi: Moshi) : JsonAdapter<UnivStop>() {
    /**
     * selectName returns the index of a key in this list, so "t" reaches branch 3 (lat) and "g"
     * branch 4 (lng), and the when below must stay aligned with this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("i", "h", "n", "t", "g")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "agencyAndIdString")

    override fun fromJson(reader: JsonReader): UnivStop {
        reader.beginObject()
        var agencyAndIdString: String? = null
        var humanId: String? = null
        var name: String? = null
        var lat: String? = null
        var lng: String? = null
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and a JSON null for any known key
            // throws unexpectedNull, naming both the property and its key.
            when (reader.selectName(options)) {
                0 ->
                    agencyAndIdString = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("agencyAndIdString", "i", reader)
                1 ->
                    humanId = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("humanId", "h", reader)
                2 ->
                    name =
                        stringAdapter.fromJson(reader)
                            ?: throw unexpectedNull("name", "n", reader)
                // Coordinates stay strings in both directions, so this adapter applies no numeric
                // parsing or range check to them.
                3 ->
                    lat =
                        stringAdapter.fromJson(reader)
                            ?: throw unexpectedNull("lat", "t", reader)
                4 ->
                    lng =
                        stringAdapter.fromJson(reader)
                            ?: throw unexpectedNull("lng", "g", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value is skipped entirely, including any nested object or array, so
                    // parsing resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key absent from the input leaves its local null, so a stop without "g" throws
        // missingProperty for lng.
        return UnivStop(
            agencyAndIdString = agencyAndIdString ?: throw missingProperty("agencyAndIdString", "i", reader),
            humanId = humanId ?: throw missingProperty("humanId", "h", reader),
            name = name ?: throw missingProperty("name", "n", reader),
            lat = lat ?: throw missingProperty("lat", "t", reader),
            lng = lng ?: throw missingProperty("lng", "g", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UnivStop?) {
        // A null value is rejected rather than written as JSON null, so writing one needs
        // nullSafe().
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("i")
        stringAdapter.toJson(writer, value.agencyAndIdString)
        writer.name("h")
        stringAdapter.toJson(writer, value.humanId)
        writer.name("n")
        stringAdapter.toJson(writer, value.name)
        writer.name("t")
        stringAdapter.toJson(writer, value.lat)
        writer.name("g")
        stringAdapter.toJson(writer, value.lng)
        writer.endObject()
    }

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("UnivStop").append(')')
    }
}
