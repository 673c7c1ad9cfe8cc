/*
 * Converts UnivTripHeadsContainer to and from a JSON object keyed by the property names config,
 * dateString and tripsToHeadsMap. The delegate adapter for each field is fetched from the Moshi
 * instance once, at construction, and is reused by both fromJson and toJson. Reading gathers the
 * fields, in any key order, into nullable locals. The object is built only after the whole JSON
 * object has been consumed.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UnivTripHeadsContainerJsonAdapter(moshi: Moshi) : JsonAdapter<UnivTripHeadsContainer>() {
    /**
     * The order of these names sets the indexes 0, 1 and 2 that selectName returns and that the
     * when branches in fromJson match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("config", "dateString", "tripsToHeadsMap")
    private val configAdapter: JsonAdapter<UnivAgencyAndType> = moshi.adapter<UnivAgencyAndType>(UnivAgencyAndType::class.java, emptySet(), "config")
    private val dateStringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "dateString")
    /**
     * The map adapter is built from a parameterized Map<String, String> type, so keys and values
     * both go through the String adapter.
     */
    private val tripsToHeadsMapAdapter: JsonAdapter<Map<String, String>> = moshi.adapter<Map<String, String>>(
            Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(),
            "tripsToHeadsMap")

    override fun fromJson(reader: JsonReader): UnivTripHeadsContainer {
        reader.beginObject()
        var config: UnivAgencyAndType? = null
        var dateString: String? = null
        var tripsToHeadsMap: Map<String, String>? = null
        while (reader.hasNext()) {
            when(reader.selectName(this.options)){
                // If a key appears twice, the last value read wins. An explicit JSON null for any
                // of the three fields throws instead of being stored.
                0 -> config = this.configAdapter.fromJson(reader) ?: throw Util.unexpectedNull("config", "config", reader)
                1 -> dateString = this.dateStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateString", "dateString", reader)
                2 -> tripsToHeadsMap = this.tripsToHeadsMapAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tripsToHeadsMap", "tripsToHeadsMap", reader)
                -1 -> {
                    // Unknown keys make selectName return -1. The key and its whole value are
                    // skipped, so extra input fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, which is reported here as a missing
        // property rather than as an unexpected null.
        return UnivTripHeadsContainer(
            config ?: throw Util.missingProperty("config", "config", reader),
            dateString ?: throw Util.missingProperty("dateString", "dateString", reader),
            tripsToHeadsMap ?: throw Util.missingProperty("tripsToHeadsMap", "tripsToHeadsMap", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UnivTripHeadsContainer?) {
        // This adapter rejects null. A caller that must write null wraps it with nullSafe().
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("config")
        this.configAdapter.toJson(writer, value.config)
        writer.name("dateString")
        this.dateStringAdapter.toJson(writer, value.dateString)
        writer.name("tripsToHeadsMap")
        this.tripsToHeadsMapAdapter.toJson(writer, value.tripsToHeadsMap)
        writer.endObject()
    }

    override fun toString(): String {
        val sb = StringBuilder(44)
        sb.append("GeneratedJsonAdapter(").append("UnivTripHeadsContainer").append(')')
        return sb.toString()
    }
}
