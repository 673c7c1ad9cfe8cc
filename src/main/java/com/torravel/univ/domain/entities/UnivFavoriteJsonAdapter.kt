/*
 * Converts UnivFavorite to and from a JSON object whose short keys are "i" for composedId, "t" for
 * type and "n" for customName. Reading stores each value in a local as its key appears, skips
 * unknown keys, and builds the object only after the closing brace. Writing emits all three keys
 * in that order.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UnivFavoriteJsonAdapter(moshi: Moshi) : JsonAdapter<UnivFavorite>() {

      /**
       * selectName returns a key's index in this list, so the when branches 0, 1 and 2 depend on
       * this exact order; any unmatched key gives -1.
       */
      private val options: JsonReader.Options = JsonReader.Options.of("i", "t", "n")

      private val composedIdAdapter: JsonAdapter<UnivAgencyAndId> = moshi.adapter(UnivAgencyAndId::class.java, emptySet(), "composedId")

      private val typeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "type")

      private val customNameAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "customName")

      override fun fromJson(reader: JsonReader): UnivFavorite {
        var composedId: UnivAgencyAndId? = null
        var type: Int? = null
        var customName: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            // An explicit null for a required key fails here with unexpectedNull; a repeated key
            // overwrites the earlier value.
            0 -> composedId = composedIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("composedId", "i", reader)

            1 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "t", reader)

            2 -> customName = customNameAdapter.fromJson(reader)

            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
            }
          }
        }
        reader.endObject()
        // A required key that never appeared fails with missingProperty; customName stays null
        // whether "n" was absent or null.
        return UnivFavorite(
            composedId = composedId ?: throw Util.missingProperty("composedId", "i", reader),
            type = type ?: throw Util.missingProperty("type", "t", reader),
            customName = customName
        )
      }

      override fun toJson(writer: JsonWriter, value: UnivFavorite?) {
        if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("i")
        composedIdAdapter.toJson(writer, value.composedId)
        writer.name("t")
        typeAdapter.toJson(writer, value.type)
        writer.name("n")
        customNameAdapter.toJson(writer, value.customName)
        writer.endObject()
      }

      override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("UnivFavorite").append(')')
      }
    }
