/*
 * Maps AndroidUpdatePlugin to and from a JSON object with two required boolean keys,
 * autoPushNewVersion and forceUpdate. One boolean adapter from Moshi serves both keys.
 * selectName's index, 0 or 1 by the order in options, picks which local variable gets the value,
 * and any other key is skipped. After the object closes, a local that is still null means its key
 * was absent, so construction throws JsonDataException naming the first missing key.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class AndroidUpdatePluginJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AndroidUpdatePlugin>() {
  private val options: JsonReader.Options = JsonReader.Options.of("autoPushNewVersion",
      "forceUpdate")

  /**
   * The field name passed here only labels the lookup, and the adapter is reused for forceUpdate
   * as well.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "autoPushNewVersion")

  override fun toString(): String = "GeneratedJsonAdapter(AndroidUpdatePlugin)"

  override fun fromJson(reader: JsonReader): AndroidUpdatePlugin {
    var autoPushNewVersion: Boolean? = null
    var forceUpdate: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          autoPushNewVersion = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'autoPushNewVersion' was null at ${reader.path}")
        }
        1 -> {
          forceUpdate = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'forceUpdate' was null at ${reader.path}")
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"forceUpdate": true} leaves autoPushNewVersion null, so this throws "Required
    // property 'autoPushNewVersion' missing".
    return AndroidUpdatePlugin(
        autoPushNewVersion = autoPushNewVersion ?: throw JsonDataException(
            "Required property 'autoPushNewVersion' missing at ${reader.path}"),
        forceUpdate = forceUpdate ?: throw JsonDataException(
            "Required property 'forceUpdate' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: AndroidUpdatePlugin?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("autoPushNewVersion")
    booleanAdapter.toJson(writer, value.autoPushNewVersion)
    writer.name("forceUpdate")
    booleanAdapter.toJson(writer, value.forceUpdate)
    writer.endObject()
  }
}
