/*
 * Converts LoadingAnimationPlugin to and from a JSON object with the keys enable, style and
 * foregroundColor, giving each value to a Moshi adapter for its type. Reading gathers known keys
 * into nullable locals, skips unknown keys, rejects explicit nulls and requires foregroundColor. A
 * missing enable or style falls back to the class default. Writing emits all three keys in a fixed
 * order.
 */
package com.obrevan.hello

import app.action.LoadingAnimationStyle
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LoadingAnimationPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoadingAnimationPlugin>() {
    /**
     * Each name's position is the case number selectName returns in fromJson, so reordering this
     * list means reordering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enable", "style", "foregroundColor")

    @Suppress("NullableProblems")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "enable")

    @Suppress("NullableProblems")
    private val loadingAnimationStyleAdapter: JsonAdapter<LoadingAnimationStyle> =
        moshi.adapter(LoadingAnimationStyle::class.java, emptySet(), "style")

    @Suppress("NullableProblems")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "foregroundColor")

    override fun fromJson(reader: JsonReader): LoadingAnimationPlugin {
        reader.beginObject()

        var enable: Boolean? = null
        var style: LoadingAnimationStyle? = null
        var foregroundColor: String? = null

        while (reader.hasNext()) {
            // A key that appears twice is read twice, and the later value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> enable = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'enable' was null at ${reader.path}")
                1 -> style = loadingAnimationStyleAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'style' was null at ${reader.path}")
                2 -> foregroundColor = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'foregroundColor' was null at ${reader.path}"
                )
            }
        }
        reader.endObject()
        // Only foregroundColor has no fallback, so {"enable":true} fails here after the whole
        // object has been consumed.
        if (foregroundColor == null) {
            throw JsonDataException("Required property 'foregroundColor' missing at ${reader.path}")
        }

        val result = LoadingAnimationPlugin(foregroundColor = foregroundColor)
        // The value is built with defaults first, and copy then replaces only the fields that were
        // present. For example, {"foregroundColor":"#fff"} keeps the default enable and style.
        return result.copy(enable = enable ?: result.enable, style = style ?: result.style)
    }

    override fun toJson(writer: JsonWriter, value: LoadingAnimationPlugin?) {
        // Null is rejected instead of being written as JSON null; a nullSafe() wrapper handles
        // null before this method is reached.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value.enable)

        writer.name("style")
        loadingAnimationStyleAdapter.toJson(writer, value.style)

        writer.name("foregroundColor")
        stringAdapter.toJson(writer, value.foregroundColor)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "LoadingAnimationPlugin" + ")"
    }
}
