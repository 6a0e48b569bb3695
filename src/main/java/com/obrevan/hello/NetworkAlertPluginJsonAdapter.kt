/*
 * Maps NetworkAlertPlugin to a JSON object of three boolean keys through a single Moshi Boolean
 * adapter. fromJson fills nullable locals for recognized keys, skips anything else and throws on
 * an explicit null. Missing keys fall back to the data class default of false. toJson writes all
 * three keys in fixed order, defaults included, and rejects a null value.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NetworkAlertPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NetworkAlertPlugin>() {
    /**
     * Indices 0 to 2 here line up with the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "enableNetworkErrorAlert", "enableNotFoundAlert",
        "enableServerErrorAlert"
    )

    @Suppress("NullableProblems")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "enableNetworkErrorAlert")

    override fun fromJson(reader: JsonReader): NetworkAlertPlugin {
        reader.beginObject()

        var enableNetworkErrorAlert: Boolean? = null
        var enableNotFoundAlert: Boolean? = null
        var enableServerErrorAlert: Boolean? = null
        while (reader.hasNext()) {
            // Unknown keys, such as a misspelled name, are dropped without error.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> enableNetworkErrorAlert = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'enableNetworkErrorAlert' was null at ${reader.path}")
                1 -> enableNotFoundAlert = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'enableNotFoundAlert' was null at ${reader.path}")
                2 -> enableServerErrorAlert = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'enableServerErrorAlert' was null at ${reader.path}")
            }
        }
        reader.endObject()

        // For example, {"enableNotFoundAlert":true} gives false, true, false, and {} keeps all
        // three false.
        val result = NetworkAlertPlugin()
        return result.copy(
            enableNetworkErrorAlert = enableNetworkErrorAlert ?: result.enableNetworkErrorAlert,
            enableNotFoundAlert = enableNotFoundAlert ?: result.enableNotFoundAlert,
            enableServerErrorAlert = enableServerErrorAlert ?: result.enableServerErrorAlert,
        )
    }

    override fun toJson(writer: JsonWriter, value: NetworkAlertPlugin?) {
        // A null value throws NullPointerException; callers that need null support wrap the
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("enableNetworkErrorAlert")
        booleanAdapter.toJson(writer, value.enableNetworkErrorAlert)

        writer.name("enableNotFoundAlert")
        booleanAdapter.toJson(writer, value.enableNotFoundAlert)

        writer.name("enableServerErrorAlert")
        booleanAdapter.toJson(writer, value.enableServerErrorAlert)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "NetworkAlertPlugin" + ")"
    }
}
