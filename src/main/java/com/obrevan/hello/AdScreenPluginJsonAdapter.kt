/*
 * Converts an AdScreenPlugin to and from a JSON object using Moshi, matching field names by their
 * index in options. Every field is required and non-null. fromJson reads each field into a
 * nullable local and throws JsonDataException as soon as a value reads as null. It throws again
 * after the object ends for any key that never appeared. Unknown keys are skipped, a repeated key
 * keeps its last value, and toJson writes all five fields in a fixed order.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AdScreenPluginJsonAdapter(moshi: Moshi) : JsonAdapter<AdScreenPlugin>() {
  /**
   * This order sets the indices used by the when in fromJson, from useLaunchImage as 0 through
   * showSkip as 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("useLaunchImage", "imageUrl",
      "milliseconds", "linkUrl", "showSkip")

  /**
   * One boolean adapter serves both useLaunchImage and showSkip, and one string adapter serves
   * both imageUrl and linkUrl.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "useLaunchImage")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "imageUrl")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "milliseconds")

  override fun toString(): String = "GeneratedJsonAdapter(AdScreenPlugin)"

  override fun fromJson(reader: JsonReader): AdScreenPlugin {
    reader.beginObject()
    // These locals start as null to mark keys not yet seen, so a null left after the loop means
    // the key was absent.
    var useLaunchImage: Boolean? = null
    var imageUrl: String? = null
    var milliseconds: Long? = null
    var linkUrl: String? = null
    var showSkip: Boolean? = null
    while (reader.hasNext()) {
      // -1 means the name is not listed in options.
      when (reader.selectName(options)) {
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
          0 -> {
            useLaunchImage = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'useLaunchImage' was null at ${reader.path}")
          }
          1 -> {
            imageUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'imageUrl' was null at ${reader.path}")
          }
          2 -> {
            // The value is taken as a long with no range check, so a zero or negative duration
            // passes through unchanged.
            milliseconds = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'milliseconds' was null at ${reader.path}")
          }
          3 -> {
            linkUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'linkUrl' was null at ${reader.path}")
          }
          4 -> {
            showSkip = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'showSkip' was null at ${reader.path}")
          }
      }
    }
    reader.endObject()
    // Missing keys are checked one by one in parameter order, so only the first is reported; an
    // object lacking both imageUrl and showSkip reports imageUrl.
    return AdScreenPlugin(
        useLaunchImage = useLaunchImage ?: throw
            JsonDataException("Required property 'useLaunchImage' missing at ${reader.path}"),
        imageUrl = imageUrl ?: throw JsonDataException("Required property 'imageUrl' missing at ${reader.path}"),
        milliseconds = milliseconds ?: throw JsonDataException("Required property 'milliseconds' missing at ${reader.path}"),
        linkUrl = linkUrl ?: throw JsonDataException("Required property 'linkUrl' missing at ${reader.path}"),
        showSkip = showSkip ?: throw JsonDataException("Required property 'showSkip' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: AdScreenPlugin?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The write order matches options, though reading does not depend on key order.
    writer.beginObject()
    writer.name("useLaunchImage")
    booleanAdapter.toJson(writer, value.useLaunchImage)
    writer.name("imageUrl")
    stringAdapter.toJson(writer, value.imageUrl)
    writer.name("milliseconds")
    longAdapter.toJson(writer, value.milliseconds)
    writer.name("linkUrl")
    stringAdapter.toJson(writer, value.linkUrl)
    writer.name("showSkip")
    booleanAdapter.toJson(writer, value.showSkip)
    writer.endObject()
  }
}
