/*
 * Reads and writes UnivTrip as a JSON object using the short keys i, h, sis and shi. Each field's
 * adapter is resolved from Moshi once, at construction. The stop id list uses a parameterized List
 * type, so each element goes through the UnivAgencyAndId adapter. fromJson accepts the keys in any
 * order and checks the required fields only after the object ends.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UnivTripJsonAdapter(moshi: Moshi): JsonAdapter<UnivTrip>() {
    /**
     * The index of each name here drives the 0 to 3 branches of fromJson, for example sis is 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("i", "h", "sis", "shi")
    private val composedIdAdapter: JsonAdapter<UnivAgencyAndId> = moshi.adapter(UnivAgencyAndId::class.java, emptySet(),
            "composedId")
    private val headAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "head")
    private val stopIdsAdapter: JsonAdapter<List<UnivAgencyAndId>> = moshi.adapter<List<UnivAgencyAndId>>(
        Types.newParameterizedType(List::class.java, UnivAgencyAndId::class.java),
        emptySet(),
        "stopIds"
    )
    private val shapeIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "shapeId")

    override fun fromJson(reader: JsonReader): UnivTrip {
        reader.beginObject()
        var composedId: UnivAgencyAndId? = null
        var head: String? = null
        var stopIds: List<UnivAgencyAndId>? = null
        var shapeId: String? = null

        while (reader.hasNext()) {
            when(reader.selectName(this.options)){
                // Errors pair the Kotlin property name with its JSON key. For example, a null
                // under h is reported as head.
                0 -> composedId = this.composedIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("composedId", "i", reader)
                1 -> head = this.headAdapter.fromJson(reader) ?: throw Util.unexpectedNull("head", "h", reader)
                2 -> stopIds = this.stopIdsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stopIds", "sis", reader)
                // shapeId is optional, so a null value is accepted
                3 -> shapeId = this.shapeIdAdapter.fromJson(reader)
                -1 -> {
                    // Unrecognised keys return -1 and are skipped together with their values, so
                    // added fields do not break reading.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A missing i, h or sis throws. A missing shi simply leaves shapeId null, so it is passed
        // through without a check.
        return UnivTrip(
            composedId ?: throw Util.missingProperty("composedId", "i", reader),
            head ?: throw Util.missingProperty("head", "h", reader),
            stopIds ?: throw Util.missingProperty("stopIds", "sis", reader),
            shapeId
        )
    }

    override fun toJson(writer: JsonWriter, value: UnivTrip?) {
        // Null input is rejected here. Wrap this adapter with nullSafe() to allow null.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("i")
        this.composedIdAdapter.toJson(writer, value.composedId)
        writer.name("h")
        this.headAdapter.toJson(writer, value.head)
        writer.name("sis")
        this.stopIdsAdapter.toJson(writer, value.stopIds)
        writer.name("shi")
        this.shapeIdAdapter.toJson(writer, value.shapeId)
        writer.endObject()
    }

    override fun toString(): String {
        val toStringBuilder = StringBuilder(30)
        toStringBuilder.append("GeneratedJsonAdapter(").append("UnivTrip").append(')')
        return toStringBuilder.toString()
    }
}
