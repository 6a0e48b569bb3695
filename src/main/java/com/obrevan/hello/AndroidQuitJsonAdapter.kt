/*
 * Converts AndroidQuit values to and from a JSON object with one required "method" field, and
 * hands the QuitMode value itself to an adapter taken from the Moshi instance. Reading walks the
 * object's names, keeps the last "method" value seen and skips every other name. A null or absent
 * method raises JsonDataException.
 */
package com.obrevan.hello

import app.action.QuitMode
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class AndroidQuitJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AndroidQuit>() {
  /**
   * selectName returns a name's position in this list, so the 0 branch in fromJson relies on
   * "method" being first.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("method")

  private val androidQuitMethodAdapter: JsonAdapter<QuitMode> = moshi.adapter(QuitMode::class.java,
      emptySet(), "method")

  override fun toString(): String = "GeneratedJsonAdapter(AndroidQuit)"

  override fun fromJson(reader: JsonReader): AndroidQuit {
    var method: QuitMode? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          method = androidQuitMethodAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'method' was null at ${reader.path}")
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AndroidQuit(
        method = method ?: throw JsonDataException(
            "Required property 'method' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: AndroidQuit?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("method")
    androidQuitMethodAdapter.toJson(writer, value.method)
    writer.endObject()
  }
}
