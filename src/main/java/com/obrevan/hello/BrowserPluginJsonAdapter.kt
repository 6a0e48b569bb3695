/*
 * Converts BrowserPlugin to and from JSON with Moshi. fromJson matches each field name to an index
 * in the options table and hands its value to a shared String or nullable Boolean adapter before
 * building the object. toJson writes all four fields in one fixed order. Both adapters come from
 * the Moshi instance passed to the constructor.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BrowserPluginJsonAdapter(moshi: Moshi) : JsonAdapter<BrowserPlugin>() {
  /**
   * selectName returns these positions, so the names must stay in the same order as the branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("addUaInfo",
      "autoClearCache", "urlApp", "pullRefresh")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "addUaInfo")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "autoClearCache")

  override fun toString(): String = "GeneratedJsonAdapter(BrowserPlugin)"

  override fun fromJson(reader: JsonReader): BrowserPlugin {
    var addUaInfo: String? = null
    var autoClearCache: Boolean? = null
    var urlApp: Boolean? = null
    var pullRefresh: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Unlike the Boolean fields, an explicit JSON null here throws, because the property is a
        // non-null String.
        0 -> addUaInfo = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'addUaInfo' was null at ${reader.path}")
        1 -> autoClearCache = nullableBooleanAdapter.fromJson(reader)
        2 -> urlApp = nullableBooleanAdapter.fromJson(reader)
        3 -> pullRefresh = nullableBooleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // addUaInfo is left out so its default applies; the Booleans have no defaults and stay null
    // when their keys are missing.
    var result = BrowserPlugin(
        autoClearCache = autoClearCache,
        urlApp = urlApp,
        pullRefresh = pullRefresh
        )
    // copy replaces addUaInfo only when the key was read, e.g. {"urlApp":true} keeps the default
    // addUaInfo and sets urlApp to true.
    result = result.copy(
        addUaInfo = addUaInfo ?: result.addUaInfo
        )
    return result
  }

  override fun toJson(writer: JsonWriter, value: BrowserPlugin?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("addUaInfo")
    stringAdapter.toJson(writer, value.addUaInfo)
    writer.name("autoClearCache")
    nullableBooleanAdapter.toJson(writer, value.autoClearCache)
    writer.name("urlApp")
    nullableBooleanAdapter.toJson(writer, value.urlApp)
    writer.name("pullRefresh")
    nullableBooleanAdapter.toJson(writer, value.pullRefresh)
    writer.endObject()
  }
}
