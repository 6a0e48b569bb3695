/*
 * Converts InjectCodePlugin objects to and from JSON objects. code and fileUrl are required, while
 * autoImportYPApi may be left out. fromJson builds the object without the optional flag first, so
 * the data class default applies. It then copies in the flag only if the input supplied one.
 * toJson always writes all three keys.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class InjectCodePluginJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InjectCodePlugin>() {
  /**
   * Indexes 0 to 2 here drive the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("autoImportYPApi", "code",
      "fileUrl")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "autoImportYPApi")

  /**
   * One string adapter handles both code and fileUrl.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  override fun fromJson(reader: JsonReader): InjectCodePlugin {
    var autoImportYPApi: Boolean? = null
    var code: String? = null
    var fileUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // Even the optional flag may not be an explicit null: null throws here, while an absent
        // key falls back to the default.
        0 -> autoImportYPApi = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'autoImportYPApi' was null at ${reader.path}")
        1 -> code = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'code' was null at ${reader.path}")
        2 -> fileUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'fileUrl' was null at ${reader.path}")
      }
    }
    reader.endObject()
    // autoImportYPApi is left out of the constructor call so the data class default is used when
    // the key was absent.
    var result = InjectCodePlugin(
        code = when (code) {
          null -> throw JsonDataException("Required property 'code' missing at ${reader.path}")
          else -> code
        },
        fileUrl = when (fileUrl) {
          null -> throw JsonDataException("Required property 'fileUrl' missing at ${reader.path}")
          else -> fileUrl
        }
    )
    // Example: without the key, autoImportYPApi stays null and false is kept. With
    // "autoImportYPApi":true the copy sets it to true.
    result = result.copy(autoImportYPApi = autoImportYPApi ?: result.autoImportYPApi)
    return result
  }

  override fun toJson(writer: JsonWriter, value_: InjectCodePlugin?): Unit {
    // A null plugin throws here, so nullable values need nullSafe().
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("autoImportYPApi")
    // The flag is always written, even when it still holds its default.
    booleanAdapter.toJson(writer, value_.autoImportYPApi)
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("fileUrl")
    stringAdapter.toJson(writer, value_.fileUrl)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("InjectCodePlugin").append(')') }
}
