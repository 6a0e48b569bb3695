/*
 * Converts FloatingButtonPlugin objects to and from JSON objects with five required keys: three
 * scalar kinds plus one nested ActionItem. fromJson gathers values into nullable locals while
 * scanning keys, then checks that every key was present before calling the constructor. Values are
 * read through boolean, string, int and ActionItem adapters obtained from Moshi when the adapter
 * is created. toJson writes the same keys back in a fixed order.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class FloatingButtonPluginJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FloatingButtonPlugin>() {
  /**
   * The index of each name here must match the numbered when branches in fromJson, from
   * useDefaultColor at 0 to action at 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("useDefaultColor",
      "foregroundColor", "backgroundColor", "icon", "action")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "useDefaultColor")

  /**
   * Shared by foregroundColor and backgroundColor.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "foregroundColor")

  /**
   * icon is read and written as a JSON number through Moshi's Int adapter. A value that adapter
   * rejects surfaces as its exception.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "icon")

  /**
   * The nested action object is handed whole to Moshi's ActionItem adapter, and null results are
   * rejected below.
   */
  private val actionItemAdapter: JsonAdapter<ActionItem> = moshi.adapter(ActionItem::class.java,
      emptySet(), "action")

  override fun fromJson(reader: JsonReader): FloatingButtonPlugin {
    var useDefaultColor: Boolean? = null
    var foregroundColor: String? = null
    var backgroundColor: String? = null
    var icon: Int? = null
    var action: ActionItem? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unmatched keys yield -1 and are dropped together with their values, so extra keys in the
      // input do not cause errors.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A key that is present with a null value fails at once, with the reader's current path in
        // the message.
        0 -> useDefaultColor = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'useDefaultColor' was null at ${reader.path}")
        1 -> foregroundColor = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'foregroundColor' was null at ${reader.path}")
        2 -> backgroundColor = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'backgroundColor' was null at ${reader.path}")
        3 -> icon = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'icon' was null at ${reader.path}")
        4 -> action = actionItemAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'action' was null at ${reader.path}")
      }
    }
    // After endObject, any local still null means that key never appeared in the object.
    reader.endObject()
    var result = FloatingButtonPlugin(
        useDefaultColor = when (useDefaultColor) {
          null -> throw JsonDataException("Required property 'useDefaultColor' missing at ${reader.path}")
          else -> useDefaultColor
        },
        foregroundColor = when (foregroundColor) {
          null -> throw JsonDataException("Required property 'foregroundColor' missing at ${reader.path}")
          else -> foregroundColor
        },
        backgroundColor = when (backgroundColor) {
          null -> throw JsonDataException("Required property 'backgroundColor' missing at ${reader.path}")
          else -> backgroundColor
        },
        icon = when (icon) {
          // Example:
          // {"useDefaultColor":false,"foregroundColor":"a","backgroundColor":"b","action":{}}
          // reaches this check without icon and throws here, provided the ActionItem adapter
          // accepts {}.
          null -> throw JsonDataException("Required property 'icon' missing at ${reader.path}")
          else -> icon
        },
        action = when (action) {
          null -> throw JsonDataException("Required property 'action' missing at ${reader.path}")
          else -> action
        }
    )
    return result
  }

  override fun toJson(writer: JsonWriter, value_: FloatingButtonPlugin?): Unit {
    // A null FloatingButtonPlugin cannot be written directly, so callers must use nullSafe().
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("useDefaultColor")
    booleanAdapter.toJson(writer, value_.useDefaultColor)
    writer.name("foregroundColor")
    stringAdapter.toJson(writer, value_.foregroundColor)
    writer.name("backgroundColor")
    stringAdapter.toJson(writer, value_.backgroundColor)
    writer.name("icon")
    intAdapter.toJson(writer, value_.icon)
    writer.name("action")
    actionItemAdapter.toJson(writer, value_.action)
    writer.endObject()
  }

  /**
   * The result is "GeneratedJsonAdapter(FloatingButtonPlugin)". 46 sets only the initial capacity.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("FloatingButtonPlugin").append(')') }
}
