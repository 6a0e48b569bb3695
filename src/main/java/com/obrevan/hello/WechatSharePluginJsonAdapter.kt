/*
 * Converts WechatSharePlugin to and from a JSON object with one key, stub. Unlike the other plugin
 * adapters, nothing here falls back to a default. A missing or null stub makes fromJson throw, and
 * any other key is ignored.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WechatSharePluginJsonAdapter(moshi: Moshi) : JsonAdapter<WechatSharePlugin>() {
    private val options = JsonReader.Options.of("stub")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "stub")

    override fun fromJson(reader: JsonReader): WechatSharePlugin {
        var stub: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws at once, naming the path where it was read.
                0 -> stub = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'stub' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key check runs only after the whole object is read. For example, {} throws
        // here, while {"stub":"a","x":1} gives stub "a".
        return WechatSharePlugin(
            stub = stub ?: throw JsonDataException("Required property 'stub' missing at ${reader.path}")
        )
    }

    /**
     * A null value throws; output is always {"stub":...}.
     */
    override fun toJson(writer: JsonWriter, value: WechatSharePlugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stub")
        stringAdapter.toJson(writer, value.stub)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(WechatSharePlugin)"
    }
}
