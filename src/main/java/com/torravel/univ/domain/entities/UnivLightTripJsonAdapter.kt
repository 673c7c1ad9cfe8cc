/*
 * Converts UnivLightTrip to and from a JSON object keyed "i", "s", "r" and "h" for its four string
 * fields. fromJson fills four nullable locals while scanning keys and ignores keys it does not
 * know. After endObject, it turns each field that is still missing into a missingProperty error.
 * toJson writes the four keys in a fixed order, and one string adapter, fetched from Moshi once at
 * construction, serves every field.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UnivLightTripJsonAdapter(moshi: Moshi) : JsonAdapter<UnivLightTrip>() {

      private val options: JsonReader.Options = JsonReader.Options.of("i", "s", "r", "h")

      /**
       * This adapter is shared by all four fields despite its label, since each field is a
       * non-null String.
       */
      private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "agencyAndIdString")

      override fun fromJson(reader: JsonReader): UnivLightTrip {
        var agencyAndIdString: String? = null
        var serviceAgencyAndIdString: String? = null
        var routeAgencyAndIdString: String? = null
        var head: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            // A JSON null on any of the four keys throws unexpectedNull at once rather than being
            // stored; if a key occurs twice, the later value wins.
            0 -> agencyAndIdString = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("agencyAndIdString", "i", reader)

            1 -> serviceAgencyAndIdString = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("serviceAgencyAndIdString", "s", reader)

            2 -> routeAgencyAndIdString = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("routeAgencyAndIdString", "r", reader)

            3 -> head = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("head", "h", reader)

            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
            }
          }
        }
        reader.endObject()
        return UnivLightTrip(
            agencyAndIdString = agencyAndIdString ?: throw Util.missingProperty("agencyAndIdString", "i", reader),
            serviceAgencyAndIdString =
                serviceAgencyAndIdString ?: throw Util.missingProperty("serviceAgencyAndIdString", "s", reader),
            routeAgencyAndIdString =
                routeAgencyAndIdString ?: throw Util.missingProperty("routeAgencyAndIdString", "r", reader),
            head = head ?: throw Util.missingProperty("head", "h", reader)
        )
      }

      override fun toJson(writer: JsonWriter, value: UnivLightTrip?) {
        // Null input is rejected, so callers that must write a null trip need the nullSafe wrapper
        // named in the message.
        if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("i")
        stringAdapter.toJson(writer, value.agencyAndIdString)
        writer.name("s")
        stringAdapter.toJson(writer, value.serviceAgencyAndIdString)
        writer.name("r")
        stringAdapter.toJson(writer, value.routeAgencyAndIdString)
        writer.name("h")
        stringAdapter.toJson(writer, value.head)
        writer.endObject()
      }

      /**
       * Capacity 35 is the exact label length: 21 characters for the prefix and opening
       * parenthesis, 13 for UnivLightTrip and 1 for the closing parenthesis.
       */
      override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("UnivLightTrip").append(')')
      }
    }
