/*
 * Converts UnivAgencyAndId to and from a JSON object with the single key "i" for Moshi. Reading
 * collects that string, skips unknown keys and then builds the entity. Writing emits only that key
 * and hands the string to Moshi's String adapter.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UnivAgencyAndIdJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnivAgencyAndId>() {
    /**
     * selectName returns 0 for "i" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("i")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "agencyAndIdString")

    override fun fromJson(reader: JsonReader): UnivAgencyAndId {
        var agencyAndIdString: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null under "i" throws at once, and a repeated "i" keeps its
                // last value.
                0 -> agencyAndIdString = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("agencyAndIdString", "i", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A missing "i" is reported only after endObject, so the whole object has been consumed
        // first.
        agencyAndIdString ?: throw Util.missingProperty("agencyAndIdString", "i", reader)
        return UnivAgencyAndId(agencyAndIdString = agencyAndIdString)
    }

    override fun toJson(writer: JsonWriter, value: UnivAgencyAndId?) {
        // Nullable values need the nullSafe() wrapper, so null throws here.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("i")
        stringAdapter.toJson(writer, value.agencyAndIdString)

        writer.endObject()
    }

    override fun toString(): String =
        buildString(37) {
            append("GeneratedJsonAdapter(")
            append("UnivAgencyAndId")
            append(')')
        }
}
