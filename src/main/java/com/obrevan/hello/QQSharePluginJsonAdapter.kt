/*
 * Turns a QQSharePlugin into a JSON object with one required string field, "stub", and back.
 * fromJson walks the object name by name, matches each against the prepared options, skips unknown
 * names, and builds the value only after the object is closed. toJson writes the one field back.
 * Both directions share one String adapter taken from Moshi at construction.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class QQSharePluginJsonAdapter(moshi: Moshi) : JsonAdapter<QQSharePlugin>() {
  /**
   * selectName returns 0 for "stub" and -1 for any other name; the when branches below depend on
   * that index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("stub")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "stub")

  public override fun fromJson(reader: JsonReader): QQSharePlugin {
    var stub: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // If "stub" appears twice, each read overwrites the last, so the final value wins; an
          // explicit JSON null fails here.
          stub = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'stub' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "stub" key is caught only here, after endObject, so the error path points at the
    // end of the object.
    return QQSharePlugin(
        stub = stub ?: throw JsonDataException("Required property 'stub' missing at ${reader.path}")
    )
  }

  public override fun toJson(writer: JsonWriter, value: QQSharePlugin?) {
    // Null input is rejected outright; callers that need to write null must use the nullSafe()
    // wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stub")
    stringAdapter.toJson(writer, value.stub)
    writer.endObject()
  }

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("QQSharePlugin").append(')') }
}
