/*
 * Converts between a JSON object and a Base value using Moshi's streaming reader and writer. The
 * constructor fetches three delegate adapters from the given Moshi instance once, and both
 * directions reuse them. fromJson walks the object key by key, matches each name against a fixed
 * option list and keeps each value in a nullable local. It builds Base only after the whole object
 * has been read. toJson writes the same fourteen key names back in a fixed order.
 */
package com.obrevan.hello

import app.action.Orientation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Adapter lookups run in the property initializers, so if Moshi cannot supply a String, Int or
 * Orientation adapter, the failure shows up when this class is constructed, not on first use.
 */
class BaseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Base>() {
    /**
     * selectName returns the position of the matched name, and the when branches in fromJson are
     * keyed to these positions. Inserting or reordering a name here shifts every branch after it.
     * For example, "orientation" is index 10, which routes to orientationAdapter.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appName", "appIcon",
        "launchScreen", "launchScreenMilliseconds", "versionType", "version", "buildNumber",
        "bundleType", "bundleId", "siteUrl", "orientation", "platform", "appKey", "apiPrefix")

    /**
     * One String adapter serves all twelve string properties. The field name passed here is only
     * used by Moshi to label lookup errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "appName")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "launchScreenMilliseconds")

    private val orientationAdapter: JsonAdapter<Orientation> =
        moshi.adapter(Orientation::class.java, emptySet(), "orientation")


    /**
     * Keys may arrive in any order, and a repeated key overwrites the earlier value. A JSON null
     * for a known key fails at once, while a key that never appears fails only when Base is
     * assembled.
     */
    override fun fromJson(reader: JsonReader): Base? {
        var appName: String? = null
        var appIcon: String? = null
        var launchScreen: String? = null
        var launchScreenMilliseconds: Int? = null
        var versionType: String? = null
        var version: String? = null
        var buildNumber: String? = null
        var bundleType: String? = null
        var bundleId: String? = null
        var siteUrl: String? = null
        var orientation: Orientation? = null
        var platform: String? = null
        var appKey: String? = null
        var apiPrefix: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // selectName consumes the name only when it matches. On -1 the name is still pending,
            // which is why the unknown branch calls skipName before skipValue.
            when (reader.selectName(options)) {
                // The Elvis throw turns a JSON null into an error that names the key and its path,
                // e.g. {"appName": null} fails at $.appName.
                0 -> appName = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'appName' was null at ${reader.path}")
                1 -> appIcon = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'appIcon' was null at ${reader.path}")
                2 -> launchScreen = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'launchScreen' was null at ${reader.path}")
                3 -> launchScreenMilliseconds = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'launchScreenMilliseconds' was null at ${reader.path}")
                4 -> versionType = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'versionType' was null at ${reader.path}")
                5 -> version = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'version' was null at ${reader.path}")
                6 -> buildNumber = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'buildNumber' was null at ${reader.path}")
                7 -> bundleType = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'bundleType' was null at ${reader.path}")
                8 -> bundleId = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'bundleId' was null at ${reader.path}")
                9 -> siteUrl = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'siteUrl' was null at ${reader.path}")
                10 -> orientation = orientationAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'orientation' was null at ${reader.path}")
                11 -> platform = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'platform' was null at ${reader.path}")
                12 -> appKey = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'appKey' was null at ${reader.path}")
                13 -> apiPrefix = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'apiPrefix' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including nested objects or arrays, so
                    // {"extra": {"a": 1}} is ignored rather than rejected.
                    reader.skipValue()
                }
            }
        }

        // This consumes the closing brace, so reader.path in the missing-property messages below
        // no longer points at the absent key.
        reader.endObject()
        // Arguments are checked in the order written, so when several properties are missing the
        // error names the first in this list. For example, missing appIcon and apiPrefix reports
        // appIcon.
        return Base(
            appName = appName ?: throw JsonDataException("Required property 'appName' missing at ${reader.path}"),
            appIcon = appIcon ?: throw JsonDataException("Required property 'appIcon' missing at ${reader.path}"),
            launchScreen = launchScreen ?: throw JsonDataException("Required property 'launchScreen' missing at ${reader.path}"),
            launchScreenMilliseconds = launchScreenMilliseconds ?: throw JsonDataException(
                "Required property 'launchScreenMilliseconds' missing at ${reader.path}"
            ),
            versionType = versionType ?: throw JsonDataException("Required property 'versionType' missing at ${reader.path}"),
            version = version ?: throw JsonDataException("Required property 'version' missing at ${reader.path}"),
            buildNumber = buildNumber ?: throw JsonDataException("Required property 'buildNumber' missing at ${reader.path}"),
            bundleType = bundleType?: throw JsonDataException("Required property 'bundleType' missing at ${reader.path}"),
            bundleId = bundleId ?: throw JsonDataException("Required property 'bundleId' missing at ${reader.path}"),
            siteUrl = siteUrl ?: throw JsonDataException("Required property 'siteUrl' missing at ${reader.path}"),
            orientation = orientation ?: throw JsonDataException("Required property 'orientation' missing at ${reader.path}"),
            platform = platform ?: throw JsonDataException("Required property 'platform' missing at ${reader.path}"),
            appKey = appKey ?: throw JsonDataException("Required property 'appKey' missing at ${reader.path}"),
            apiPrefix = apiPrefix ?: throw JsonDataException("Required property 'apiPrefix' missing at ${reader.path}")
        )
    }

    /**
     * A null Base throws NullPointerException instead of being written as JSON null. Every
     * property is written in the same order as the option list.
     */
    override fun toJson(writer: JsonWriter, value: Base?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("appName")
        stringAdapter.toJson(writer, value.appName)
        writer.name("appIcon")
        stringAdapter.toJson(writer, value.appIcon)
        writer.name("launchScreen")
        stringAdapter.toJson(writer, value.launchScreen)

        writer.name("launchScreenMilliseconds")
        intAdapter.toJson(writer, value.launchScreenMilliseconds)

        writer.name("versionType")
        stringAdapter.toJson(writer, value.versionType)

        writer.name("version")
        stringAdapter.toJson(writer, value.version)

        writer.name("buildNumber")
        stringAdapter.toJson(writer, value.buildNumber)

        writer.name("bundleType")
        stringAdapter.toJson(writer, value.bundleType)

        writer.name("bundleId")
        stringAdapter.toJson(writer, value.bundleId)

        writer.name("siteUrl")
        stringAdapter.toJson(writer, value.siteUrl)

        writer.name("orientation")
        orientationAdapter.toJson(writer, value.orientation)

        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)

        writer.name("appKey")
        stringAdapter.toJson(writer, value.appKey)

        writer.name("apiPrefix")
        stringAdapter.toJson(writer, value.apiPrefix)

        writer.endObject()
    }

    /**
     * The 29 is only the builder's starting capacity. The text is 21 + 4 + 1 = 26 characters, so
     * the builder never grows.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Base").append(')')
    }
}
