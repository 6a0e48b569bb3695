/*
 * Reads and writes LongClickPlugin as a JSON object of six boolean keys, all through one shared
 * Moshi Boolean adapter. fromJson gathers each recognized key into a nullable local, skips unknown
 * keys with their values, and throws JsonDataException on an explicit null. Once the object
 * closes, any key still missing takes the data class default of true. toJson writes every field in
 * declared order, so the output always has all six keys, even when they equal the defaults.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LongClickPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LongClickPlugin>() {
    /**
     * A name's position here is the index selectName returns and must match the when branches 0 to
     * 5 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "linkOpenInBrowser", "linkCopyUrl",
        "imageCopyUrl", "imageViewBig", "imageStore", "imageRecognizeQrCode"
    )

    /**
     * This one Boolean adapter serves all six fields; the field name passed to Moshi does not
     * restrict which fields it reads or writes.
     */
    @Suppress("NullableProblems")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "linkOpenInBrowser")

    override fun fromJson(reader: JsonReader): LongClickPlugin {
        reader.beginObject()

        var linkOpenInBrowser: Boolean? = null
        var linkCopyUrl: Boolean? = null
        var imageCopyUrl: Boolean? = null
        var imageViewBig: Boolean? = null
        var imageStore: Boolean? = null
        var imageRecognizeQrCode: Boolean? = null
        while (reader.hasNext()) {
            // A key that appears twice is read twice, and the later value overwrites the earlier
            // one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> linkOpenInBrowser = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'linkOpenInBrowser' was null at ${reader.path}")
                1 -> linkCopyUrl = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'linkCopyUrl' was null at ${reader.path}")
                2 -> imageCopyUrl = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'imageCopyUrl' was null at ${reader.path}")
                3 -> imageViewBig = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'imageViewBig' was null at ${reader.path}")
                4 -> imageStore = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'imageStore' was null at ${reader.path}")
                5 -> imageRecognizeQrCode = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'imageRecognizeQrCode' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // For example, {"imageStore":false} leaves five locals null, so copy keeps true for them
        // and sets only imageStore to false. An empty object {} gives all six true.
        val result = LongClickPlugin()
        return result.copy(
            linkOpenInBrowser = linkOpenInBrowser ?: result.linkOpenInBrowser,
            linkCopyUrl = linkCopyUrl ?: result.linkCopyUrl,
            imageCopyUrl = imageCopyUrl ?: result.imageCopyUrl,
            imageViewBig = imageViewBig ?: result.imageViewBig,
            imageStore = imageStore ?: result.imageStore,
            imageRecognizeQrCode = imageRecognizeQrCode ?: result.imageRecognizeQrCode,
        )
    }

    override fun toJson(writer: JsonWriter, value: LongClickPlugin?) {
        // Passing null throws instead of writing JSON null; a nullSafe() wrapper returns early for
        // null before this method is reached.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("linkOpenInBrowser")
        booleanAdapter.toJson(writer, value.linkOpenInBrowser)

        writer.name("linkCopyUrl")
        booleanAdapter.toJson(writer, value.linkCopyUrl)

        writer.name("imageCopyUrl")
        booleanAdapter.toJson(writer, value.imageCopyUrl)

        writer.name("imageViewBig")
        booleanAdapter.toJson(writer, value.imageViewBig)

        writer.name("imageStore")
        booleanAdapter.toJson(writer, value.imageStore)

        writer.name("imageRecognizeQrCode")
        booleanAdapter.toJson(writer, value.imageRecognizeQrCode)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "LongClickPlugin" + ")"
    }
}
