/*
 * Maps PackClientGetInfoResponse to and from a flat JSON object with Moshi's streaming API. Three
 * shared adapters, for strings, longs and booleans, are looked up once per adapter instance and
 * reused for every matching field. fromJson gathers values into nullable locals while it scans the
 * keys in any order. It constructs the data class only after the closing brace, failing if any of
 * the fifteen properties was never seen. toJson writes the same fifteen keys back in declaration
 * order. A new field needs a new options entry, a when branch, a local, a constructor argument and
 * a toJson pair, all with the same name.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PackClientGetInfoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PackClientGetInfoResponse>() {

    /**
     * The position in this list is the index that selectName returns and the when branches match
     * on: "pack_app_id" is 2, "deleted" is 4 and "plugins" is 14. Inserting a name in the middle
     * shifts every later index, so the branches must be renumbered to match.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("return_code", "return_msg", "pack_app_id", "app_key", "deleted",
            "disabled", "product_level", "product_platform", "product_start_at", "product_end_at",
            "android_update_version", "android_update_package_url", "android_update_package_size",
            "android_update_desc", "plugins")

    /**
     * One string adapter serves all nine String properties. The third argument only names the
     * field in errors raised while looking the adapter up.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "return_code")
    /**
     * In Kotlin, Long::class.java is the primitive long class. This adapter is shared by the four
     * Long properties: pack_app_id, product_start_at, product_end_at and
     * android_update_package_size.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "pack_app_id")
    /**
     * Shared by the two Boolean properties, deleted and disabled.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "deleted")

    /**
     * Each local stays null until its key is read, so null means "not seen yet" rather than a JSON
     * null. If a key appears twice, the later value overwrites the earlier one. Keys outside the
     * fifteen names are dropped, and the result exists only if every property was set.
     */
    override fun fromJson(reader: JsonReader): PackClientGetInfoResponse {
        reader.beginObject()
        var return_code: String? = null
        var return_msg: String? = null
        var pack_app_id: Long? = null
        var app_key: String? = null
        var deleted: Boolean? = null
        var disabled: Boolean? = null
        var product_level: String? = null
        var product_platform: String? = null
        var product_start_at: Long? = null
        var product_end_at: Long? = null
        var android_update_version: String? = null
        var android_update_package_url: String? = null
        var android_update_package_size: Long? = null
        var android_update_desc: String? = null
        var plugins: String? = null
        // Each pass consumes exactly one name and its value. The loop ends at the object's closing
        // brace.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // For {"return_code":"0"}, selectName gives 0 and the string adapter returns "0".
                // If it returns null for a JSON null, the elvis turns that into a
                // JsonDataException naming the field and reader path.
                0 -> return_code = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'return_code' was null at ${reader.path}")
                1 -> return_msg = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'return_msg' was null at ${reader.path}")
                // Moshi's reader reads the value as a long and also accepts a quoted numeric
                // string. A number that cannot be held exactly in a long throws instead of being
                // rounded.
                2 -> pack_app_id = longAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'pack_app_id' was null at ${reader.path}")
                3 -> app_key = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'app_key' was null at ${reader.path}")
                // Only JSON true or false is accepted here. A string such as "true" or the number
                // 1 fails in the reader.
                4 -> deleted = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'deleted' was null at ${reader.path}")
                5 -> disabled = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'disabled' was null at ${reader.path}")
                6 -> product_level = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'product_level' was null at ${reader.path}")
                7 -> product_platform = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'product_platform' was null at ${reader.path}")
                8 -> product_start_at = longAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'product_start_at' was null at ${reader.path}")
                9 -> product_end_at = longAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'product_end_at' was null at ${reader.path}")
                10 -> android_update_version = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'android_update_version' was null at ${reader.path}")
                11 -> android_update_package_url = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'android_update_package_url' was null at ${reader.path}")
                12 -> android_update_package_size = longAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'android_update_package_size' was null at ${reader.path}")
                13 -> android_update_desc = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'android_update_desc' was null at ${reader.path}")
                14 -> plugins = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'plugins' was null at ${reader.path}")
                -1 -> {
                    // The unknown name and its whole value, including any nested object or array,
                    // are skipped so the next pass starts at the following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, so the reader sits after this object even when a missing
        // property then throws below.
        reader.endObject()
        // Kotlin evaluates named arguments in the order written, so the first absent property in
        // this list is the one reported. If both pack_app_id and plugins are missing, the error
        // names pack_app_id.
        return PackClientGetInfoResponse(
                return_code = return_code
                        ?: throw JsonDataException(
                                "Required property 'return_code' missing at ${reader.path}"),
                return_msg = return_msg
                        ?: throw JsonDataException(
                                "Required property 'return_msg' missing at ${reader.path}"),
                pack_app_id = pack_app_id
                        ?: throw JsonDataException(
                                "Required property 'pack_app_id' missing at ${reader.path}"),
                app_key = app_key
                        ?: throw JsonDataException(
                                "Required property 'app_key' missing at ${reader.path}"),
                deleted = deleted
                        ?: throw JsonDataException(
                                "Required property 'deleted' missing at ${reader.path}"),
                disabled = disabled
                        ?: throw JsonDataException(
                                "Required property 'disabled' missing at ${reader.path}"),
                product_level = product_level
                        ?: throw JsonDataException(
                                "Required property 'product_level' missing at ${reader.path}"),
                product_platform = product_platform
                        ?: throw JsonDataException(
                                "Required property 'product_platform' missing at ${reader.path}"),
                product_start_at = product_start_at
                        ?: throw JsonDataException(
                                "Required property 'product_start_at' missing at ${reader.path}"),
                product_end_at = product_end_at
                        ?: throw JsonDataException(
                                "Required property 'product_end_at' missing at ${reader.path}"),
                android_update_version = android_update_version
                        ?: throw JsonDataException(
                                "Required property 'android_update_version' missing at ${reader.path}"),
                android_update_package_url = android_update_package_url
                        ?: throw JsonDataException(
                                "Required property 'android_update_package_url' missing at ${reader.path}"),
                android_update_package_size = android_update_package_size
                        ?: throw JsonDataException(
                                "Required property 'android_update_package_size' missing at ${reader.path}"),
                android_update_desc = android_update_desc
                        ?: throw JsonDataException(
                                "Required property 'android_update_desc' missing at ${reader.path}"),
                plugins = plugins
                        ?: throw JsonDataException(
                                "Required property 'plugins' missing at ${reader.path}")
        )
    }

    /**
     * Writes all fifteen properties unconditionally. Each name literal must match the options
     * entry, or a value written here is skipped when read back.
     */
    override fun toJson(writer: JsonWriter, value_: PackClientGetInfoResponse?) {
        // This adapter never writes JSON null. Callers that may hold null wrap it with nullSafe(),
        // as the message says.
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each name call is followed directly by its value, which is the pairing JsonWriter
        // expects inside an object.
        writer.beginObject()
        writer.name("return_code")
        stringAdapter.toJson(writer, value_.return_code)
        writer.name("return_msg")
        stringAdapter.toJson(writer, value_.return_msg)
        writer.name("pack_app_id")
        longAdapter.toJson(writer, value_.pack_app_id)
        writer.name("app_key")
        stringAdapter.toJson(writer, value_.app_key)
        writer.name("deleted")
        booleanAdapter.toJson(writer, value_.deleted)
        writer.name("disabled")
        booleanAdapter.toJson(writer, value_.disabled)
        writer.name("product_level")
        stringAdapter.toJson(writer, value_.product_level)
        writer.name("product_platform")
        stringAdapter.toJson(writer, value_.product_platform)
        writer.name("product_start_at")
        longAdapter.toJson(writer, value_.product_start_at)
        writer.name("product_end_at")
        longAdapter.toJson(writer, value_.product_end_at)
        writer.name("android_update_version")
        stringAdapter.toJson(writer, value_.android_update_version)
        writer.name("android_update_package_url")
        stringAdapter.toJson(writer, value_.android_update_package_url)
        writer.name("android_update_package_size")
        longAdapter.toJson(writer, value_.android_update_package_size)
        writer.name("android_update_desc")
        stringAdapter.toJson(writer, value_.android_update_desc)
        writer.name("plugins")
        stringAdapter.toJson(writer, value_.plugins)
        writer.endObject()
    }

    /**
     * A fixed label that identifies this adapter when it is printed.
     */
    override fun toString(): String = "GeneratedJsonAdapter(PackClientGetInfoResponse)"
}
