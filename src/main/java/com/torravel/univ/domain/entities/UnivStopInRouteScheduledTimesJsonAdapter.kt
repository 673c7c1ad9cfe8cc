/*
 * Converts UnivStopInRouteScheduledTimes to and from a JSON object with the short keys r, t, h and
 * l, using Moshi. Delegate adapters for strings, ints and lists of ints come from the Moshi
 * instance at construction. fromJson collects each field into a nullable local while scanning keys
 * and builds the object only after endObject, and toJson writes all four keys in a fixed order.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class UnivStopInRouteScheduledTimesJsonAdapter(
        moshi: Moshi
) : JsonAdapter<UnivStopInRouteScheduledTimes>() {
    /**
     * The position of each key here is the index selectName returns, so the when branches in
     * fromJson (0 for r through 3 for l) depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("r", "t", "h", "l")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
            String::class.java,
        emptySet(),
        "routeAgencyAndIdString")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "type")

    /**
     * The element type is the boxed Integer because a parameterized Java type cannot take a
     * primitive, and the result is a List<Int> such as [28800, 30600] for 8:00 and 8:30.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(),
        "arrivalTimeSecondsSinceMidnightList")

    override fun fromJson(reader: JsonReader): UnivStopInRouteScheduledTimes {
        reader.beginObject()
        var routeAgencyAndIdString: String? = null
        var type: Int? = null
        var head: String? = null
        var arrivalTimeSecondsSinceMidnightList: List<Int>? = null
        while (reader.hasNext()) {
            // A repeated key keeps its last value because each branch just reassigns, and an
            // explicit JSON null for a known key throws at once.
            when (reader.selectName(options)) {
                0 -> routeAgencyAndIdString = stringAdapter.fromJson(reader)
                    ?: throw unexpectedNull("routeAgencyAndIdString", "r", reader)
                1 -> type = intAdapter.fromJson(reader)
                    ?: throw unexpectedNull("type", "t", reader)
                2 -> head = stringAdapter.fromJson(reader)
                    ?: throw unexpectedNull("head", "h", reader)
                3 -> arrivalTimeSecondsSinceMidnightList = listOfIntAdapter.fromJson(reader)
                    ?: throw unexpectedNull("arrivalTimeSecondsSinceMidnightList", "l", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested or not, so the reader lands on
                    // the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key never seen leaves its local null, so an object lacking "l" throws missingProperty
        // naming arrivalTimeSecondsSinceMidnightList.
        return UnivStopInRouteScheduledTimes(
            routeAgencyAndIdString = routeAgencyAndIdString ?: throw missingProperty("routeAgencyAndIdString", "r", reader),
            type = type ?: throw missingProperty("type", "t", reader),
                head = head ?: throw missingProperty("head", "h", reader),
            arrivalTimeSecondsSinceMidnightList =
                arrivalTimeSecondsSinceMidnightList ?: throw missingProperty("arrivalTimeSecondsSinceMidnightList", "l", reader),
            )
    }

    override fun toJson(writer: JsonWriter, value: UnivStopInRouteScheduledTimes?) {
        // A null value is rejected instead of written as JSON null, so callers that need null
        // output must wrap this adapter with nullSafe().
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("r")
        stringAdapter.toJson(writer, value.routeAgencyAndIdString)
        writer.name("t")
        intAdapter.toJson(writer, value.type)
        writer.name("h")
        stringAdapter.toJson(writer, value.head)
        writer.name("l")
        listOfIntAdapter.toJson(writer, value.arrivalTimeSecondsSinceMidnightList)
        writer.endObject()
    }

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("UnivStopInRouteScheduledTimes").append(')')
    }
}
