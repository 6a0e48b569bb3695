/*
 * Reads and writes PullRefreshPlugin as a JSON object with a single enable key. Unlike the
 * all-required mappings, a missing key is not an error: fromJson falls back to the data class
 * default. toJson writes the key for every value it is given.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PullRefreshPluginJsonAdapter(moshi: Moshi) : JsonAdapter<PullRefreshPlugin>() {

    private val options: JsonReader.Options = JsonReader.Options.of("enable")

    /**
     * javaPrimitiveType yields the primitive boolean class, and the !! cannot fail for Boolean.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "enable")

    override fun fromJson(reader: JsonReader): PullRefreshPlugin {
        reader.beginObject()
        var enable: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present enable overrides the default, and a repeated key keeps the last value.
                0 -> enable = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'enable' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A default instance supplies the fallback, so {} yields enable = true while
        // {"enable":false} yields false. The default lives only in the data class.
        val plugin = PullRefreshPlugin()
        return plugin.copy(
                enable = enable
                        ?: plugin.enable)
    }

    override fun toJson(writer: JsonWriter, value_: PullRefreshPlugin?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value_.enable)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PullRefreshPlugin)"
}
