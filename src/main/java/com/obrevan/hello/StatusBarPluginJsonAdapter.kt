/*
 * Converts StatusBarPlugin to and from a JSON object with four keys. fromJson keeps each known key
 * in a nullable local and skips unknown keys. It then fills any key that never appeared from a
 * default-built instance. toJson always writes all four keys in a fixed order. Both directions use
 * the same value adapters, taken from the Moshi instance passed in.
 */
package com.obrevan.hello

import app.action.StatusBarForegroundColor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StatusBarPluginJsonAdapter(moshi: Moshi) : JsonAdapter<StatusBarPlugin>() {
    /**
     * selectName returns a key's position in this list, 0 to 3, or -1 for any other name.
     * Reordering the list means the when branches below must change too.
     */
    private val options = JsonReader.Options.of("show", "useDefaultColor", "backgroundColor", "foregroundColor")

    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "show")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "backgroundColor")
    private val statusBarForegroundColorAdapter = moshi.adapter<StatusBarForegroundColor>(StatusBarForegroundColor::class.java, emptySet(), "foregroundColor")

    override fun fromJson(reader: JsonReader): StatusBarPlugin {
        var show: Boolean? = null
        var useDefaultColor: Boolean? = null
        var backgroundColor: String? = null
        var foregroundColor: StatusBarForegroundColor? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws here instead of falling back to the default. Only a
                // missing key gets the default.
                0 -> show = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'show' was null at ${reader.path}")
                1 -> useDefaultColor = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'useDefaultColor' was null at ${reader.path}")
                2 -> backgroundColor = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'backgroundColor' was null at ${reader.path}")
                3 -> foregroundColor = statusBarForegroundColorAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'foregroundColor' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"useDefaultColor":true} gives show false, useDefaultColor true,
        // backgroundColor "0xFFFFFFFF" and foregroundColor dark.
        val defaults = StatusBarPlugin()
        return defaults.copy(
            show = show ?: defaults.show,
            useDefaultColor = useDefaultColor ?: defaults.useDefaultColor,
            backgroundColor = backgroundColor ?: defaults.backgroundColor,
            foregroundColor = foregroundColor ?: defaults.foregroundColor
        )
    }

    /**
     * A null value throws, so callers that need null must use nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: StatusBarPlugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when it equals its default, so the output always has all four.
        writer.beginObject()
        writer.name("show")
        booleanAdapter.toJson(writer, value.show)
        writer.name("useDefaultColor")
        booleanAdapter.toJson(writer, value.useDefaultColor)
        writer.name("backgroundColor")
        stringAdapter.toJson(writer, value.backgroundColor)
        writer.name("foregroundColor")
        statusBarForegroundColorAdapter.toJson(writer, value.foregroundColor)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(StatusBarPlugin)"
    }

}
