/*
 * Converts JpushPlugin to and from a JSON object whose only recognised property is "stub",
 * skipping every other name along with its value. Reading fails with JsonDataException when stub
 * is null or absent, and writing refuses a null JpushPlugin.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class JpushPluginJsonAdapter(moshi: Moshi) : JsonAdapter<JpushPlugin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("stub")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "stub")

    override fun fromJson(reader: JsonReader): JpushPlugin {
        var stub: String? = null
        // For {"a":[1,2],"stub":"s"}, selectName returns -1 for a and skipValue consumes the whole
        // array; index 0 then stores "s".
        reader.beginObject()
        while(reader.hasNext()) {
            when(reader.selectName(options)) {
                0 -> stub = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'stub' was null at ${reader.path}")
                -1 -> {
                    // skipName must come before skipValue because selectName leaves a name it does
                    // not match unconsumed.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return JpushPlugin(
            stub = stub ?: throw JsonDataException("Required property 'stub' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: JpushPlugin?) {
        if(value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stub")
        stringAdapter.toJson(writer, value.stub)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(JpushPlugin)"
}
