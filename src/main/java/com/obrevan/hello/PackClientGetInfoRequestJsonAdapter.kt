/*
 * Converts PackClientGetInfoRequest to and from a JSON object using Moshi's streaming reader and
 * writer. fromJson walks the object one key at a time and decodes both values through one shared
 * string adapter. It builds the data class only after the object is closed. toJson writes the two
 * keys in a fixed order. The names in options, the index numbers in fromJson and the literals in
 * toJson must be kept in step when a field changes.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PackClientGetInfoRequestJsonAdapter(moshi: Moshi) : JsonAdapter<PackClientGetInfoRequest>() {

    private val options: JsonReader.Options =
            JsonReader.Options.of("app_key", "app_type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "app_key")

    override fun fromJson(reader: JsonReader): PackClientGetInfoRequest {
        reader.beginObject()
        var app_key: String? = null
        var app_type: String? = null
        while (reader.hasNext()) {
            // selectName returns the key's position in options, so "app_type" gives 1 and any
            // other key gives -1.
            when (reader.selectName(options)) {
                0 -> app_key = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'app_key' was null at ${reader.path}")
                1 -> app_type = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'app_type' was null at ${reader.path}")
                -1 -> {
                    // On -1 the name has not been consumed yet, so both the name and its value are
                    // skipped and extra keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key never appeared, the first missing one in argument order is reported, so app_key
        // is checked before app_type.
        return PackClientGetInfoRequest(
                app_key = app_key
                        ?: throw JsonDataException(
                                "Required property 'app_key' missing at ${reader.path}"),
                app_type = app_type
                        ?: throw JsonDataException(
                                "Required property 'app_type' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value_: PackClientGetInfoRequest?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_key")
        stringAdapter.toJson(writer, value_.app_key)
        writer.name("app_type")
        stringAdapter.toJson(writer, value_.app_type)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PackClientGetInfoRequest)"
}
