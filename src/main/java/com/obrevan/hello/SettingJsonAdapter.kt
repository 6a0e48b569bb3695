/*
 * Converts a Setting to and from a flat JSON object of six required string fields. fromJson
 * collects each field into a nullable local as its name appears, in any order, and skips unknown
 * names. After the object closes, it builds the Setting, failing on the first field that never
 * arrived. toJson writes all six in a fixed order through one shared String adapter.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class SettingJsonAdapter(moshi: Moshi) : JsonAdapter<Setting>() {
  /**
   * A name's position in this list is the case number in fromJson's when; reordering the list
   * without renumbering the cases would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("wechatAppID", "qqAppID",
      "jpushAppKey", "getuiAppID", "getuiAppKey", "getuiAppSecret")

  /**
   * This one adapter serves all six fields, since every field is a non-null String.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "wechatAppID")

  public override fun fromJson(reader: JsonReader): Setting {
    var wechatAppID: String? = null
    var qqAppID: String? = null
    var jpushAppKey: String? = null
    var getuiAppID: String? = null
    var getuiAppKey: String? = null
    var getuiAppSecret: String? = null
    reader.beginObject()
    // A duplicate key overwrites its earlier value, so the last one wins; an explicit JSON null
    // for any field fails at once inside its branch.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          wechatAppID = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'wechatAppID' was null at ${reader.path}")
        }
        1 -> {
          qqAppID = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'qqAppID' was null at ${reader.path}")
        }
        2 -> {
          jpushAppKey = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'jpushAppKey' was null at ${reader.path}")
        }
        3 -> {
          getuiAppID = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'getuiAppID' was null at ${reader.path}")
        }
        4 -> {
          getuiAppKey = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'getuiAppKey' was null at ${reader.path}")
        }
        5 -> {
          getuiAppSecret = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'getuiAppSecret' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing fields are checked in constructor order, so only the first one is reported. Example:
    // an object with just "wechatAppID" fails on 'qqAppID', even though four more fields are also
    // absent.
    return Setting(
        wechatAppID = wechatAppID ?: throw JsonDataException(
            "Required property 'wechatAppID' missing at ${reader.path}"),
        qqAppID = qqAppID ?: throw JsonDataException(
            "Required property 'qqAppID' missing at ${reader.path}"),
        jpushAppKey = jpushAppKey ?: throw JsonDataException(
            "Required property 'jpushAppKey' missing at ${reader.path}"),
        getuiAppID = getuiAppID ?: throw JsonDataException(
            "Required property 'getuiAppID' missing at ${reader.path}"),
        getuiAppKey = getuiAppKey ?: throw JsonDataException(
            "Required property 'getuiAppKey' missing at ${reader.path}"),
        getuiAppSecret = getuiAppSecret ?: throw JsonDataException(
            "Required property 'getuiAppSecret' missing at ${reader.path}")
    )
  }

  public override fun toJson(writer: JsonWriter, value: Setting?) {
    // Null is rejected; use nullSafe() to write nullable Settings.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Output order is fixed by these calls, not by the order the fields were read in.
    writer.beginObject()
    writer.name("wechatAppID")
    stringAdapter.toJson(writer, value.wechatAppID)
    writer.name("qqAppID")
    stringAdapter.toJson(writer, value.qqAppID)
    writer.name("jpushAppKey")
    stringAdapter.toJson(writer, value.jpushAppKey)
    writer.name("getuiAppID")
    stringAdapter.toJson(writer, value.getuiAppID)
    writer.name("getuiAppKey")
    stringAdapter.toJson(writer, value.getuiAppKey)
    writer.name("getuiAppSecret")
    stringAdapter.toJson(writer, value.getuiAppSecret)
    writer.endObject()
  }

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("Setting").append(')') }
}
