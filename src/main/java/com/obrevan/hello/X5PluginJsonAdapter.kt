/*
 * Converts X5Plugin to and from a JSON object with one key, enable. fromJson skips unknown keys
 * and uses the class default when enable is missing. toJson always writes the key.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class X5PluginJsonAdapter(moshi: Moshi) : JsonAdapter<X5Plugin>() {
    private val options = JsonReader.Options.of("enable")

    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "enable")

    override fun fromJson(reader: JsonReader): X5Plugin {
        var enable: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws instead of falling back to false.
                0 -> enable = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'enable' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {} or {"other":1} gives enable false, and {"enable":true} gives true.
        val defaults = X5Plugin()
        return defaults.copy(
            enable = enable ?: defaults.enable
        )
    }

    /**
     * A null value throws, so nullable values need nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: X5Plugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value.enable)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(X5Plugin)"
    }

}
