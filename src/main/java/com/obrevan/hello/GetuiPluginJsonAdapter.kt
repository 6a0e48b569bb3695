/*
 * Reads and writes GetuiPlugin as a JSON object with one required string key, stub. fromJson
 * ignores other keys and throws JsonDataException if stub is null or absent. toJson rejects a null
 * plugin.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class GetuiPluginJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GetuiPlugin>() {
  /**
   * stub is index 0, the only branch selectName can match besides -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("stub")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "stub")

  override fun fromJson(reader: JsonReader): GetuiPlugin {
    var stub: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // If stub repeats, the last value wins. A null value throws instead of leaving the local
        // unset.
        0 -> stub = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'stub' was null at ${reader.path}")
      }
    }
    reader.endObject()
    var result = GetuiPlugin(
        stub = when (stub) {
          // Example: {} reads no keys, so stub stays null and this throws.
          null -> throw JsonDataException("Required property 'stub' missing at ${reader.path}")
          else -> stub
        }
    )
    return result
  }

  override fun toJson(writer: JsonWriter, value_: GetuiPlugin?): Unit {
    // Callers writing nullable values must use nullSafe().
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stub")
    stringAdapter.toJson(writer, value_.stub)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("GetuiPlugin").append(')') }
}
