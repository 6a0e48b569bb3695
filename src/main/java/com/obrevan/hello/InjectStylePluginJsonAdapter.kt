/*
 * Converts InjectStylePlugin to and from a JSON object with two string properties, "code" and
 * "fileUrl". fromJson accepts the names in any order through the options table and skips unknown
 * names. It builds the object only after the whole JSON object has been read, so both an explicit
 * null and a missing key end in JsonDataException. toJson writes the two names in a fixed order
 * through the same shared string adapter.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class InjectStylePluginJsonAdapter(moshi: Moshi) : JsonAdapter<InjectStylePlugin>() {
    /**
     * selectName returns the position of a name in this list, so the when branches in fromJson
     * must follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "fileUrl")

    /**
     * One String adapter serves both properties; the trailing name only labels lookup errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "code")

    override fun fromJson(reader: JsonReader): InjectStylePlugin {
        var code: String? = null
        var fileUrl: String? = null
        reader.beginObject()
        while(reader.hasNext()) {
            when(reader.selectName(options)) {
                0 -> code = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'code' was null at ${reader.path}")
                1 -> fileUrl = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'fileUrl' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return InjectStylePlugin(
            code = code ?: throw JsonDataException("Required property 'code' missing at ${reader.path}"),
            fileUrl = fileUrl ?: throw JsonDataException("Required property 'fileUrl' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: InjectStylePlugin?) {
        if(value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("fileUrl")
        stringAdapter.toJson(writer, value.fileUrl)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(InjectStylePlugin)"
}
