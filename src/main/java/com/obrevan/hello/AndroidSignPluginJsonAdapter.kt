/*
 * Reads and writes AndroidSignPlugin as a JSON object whose "stub" key must hold a non-null
 * string. fromJson loops over the object's names, keeps the value of the last "stub" key, and
 * skips unknown names along with their values. A null or missing stub throws JsonDataException
 * carrying the reader path. toJson emits that one key.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class AndroidSignPluginJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AndroidSignPlugin>() {
  private val options: JsonReader.Options = JsonReader.Options.of("stub")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "stub")

  override fun toString(): String = "GeneratedJsonAdapter(AndroidSignPlugin)"

  override fun fromJson(reader: JsonReader): AndroidSignPlugin {
    var stub: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          stub = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'stub' was null at ${reader.path}")
        }
        -1 -> {
          // Both the name and its value must be skipped, or the next selectName would land on the
          // unread value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AndroidSignPlugin(
        stub = stub ?: throw JsonDataException("Required property 'stub' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: AndroidSignPlugin?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stub")
    stringAdapter.toJson(writer, value.stub)
    writer.endObject()
  }
}
