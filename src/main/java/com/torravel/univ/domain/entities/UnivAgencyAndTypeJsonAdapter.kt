/*
 * Converts UnivAgencyAndType to and from a two-key JSON object for Moshi. Reading fills agencyId
 * from "a" and type from "t" in any order and skips unknown keys. It then checks that both were
 * present before building the entity. Writing emits "a" then "t" through Moshi's String and Int
 * adapters.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UnivAgencyAndTypeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnivAgencyAndType>() {
    /**
     * selectName returns 0 for "a", 1 for "t" and -1 otherwise, and the branches below depend on
     * this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("a", "t")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "agencyId")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): UnivAgencyAndType {
        var agencyId: String? = null
        var type: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null under either key throws at once, and a key given twice
                // keeps its last value.
                0 -> agencyId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "agencyId",
                    "a",
                    reader
                )
                1 -> type = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("type", "t", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are reported only after endObject, and "a" is checked before "t".
        agencyId ?: throw Util.missingProperty("agencyId", "a", reader)

        type ?: throw Util.missingProperty("type", "t", reader)

        return UnivAgencyAndType(
            agencyId = agencyId,
            type = type,
        )
    }

    override fun toJson(writer: JsonWriter, value: UnivAgencyAndType?) {
        // Nullable values need the nullSafe() wrapper, so null throws here.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("a")
        stringAdapter.toJson(writer, value.agencyId)
        writer.name("t")
        intAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(")
        append("UnivAgencyAndType")
        append(')')
    }
}
