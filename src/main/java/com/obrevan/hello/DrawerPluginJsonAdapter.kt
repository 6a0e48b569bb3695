/*
 * Converts DrawerPlugin objects to and from JSON objects with five required keys, handing each
 * value to an adapter taken from the Moshi instance given to the constructor. fromJson reads the
 * keys in any order into nullable locals and skips unknown keys. It builds the object only after
 * the whole JSON object has been consumed, so a missing key or a null value fails with
 * JsonDataException. toJson writes all five keys in a fixed order and rejects a null value.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class DrawerPluginJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DrawerPlugin>() {
  /**
   * The position of each key here is the index selectName returns: showAppIcon is 0 and actions is
   * 4. Reordering this list without changing the when branches would put values into the wrong
   * property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("showAppIcon",
      "useDefaultColor", "foregroundColor", "backgroundColor", "actions")

  /**
   * One boolean adapter serves both showAppIcon and useDefaultColor, and the string adapter below
   * serves both color keys.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "showAppIcon")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "foregroundColor")

  /**
   * The list type is built with Types.newParameterizedType because List<ActionItem> has no single
   * runtime Class. Each element goes through whatever adapter Moshi has for ActionItem.
   */
  private val listOfActionItemAdapter: JsonAdapter<List<ActionItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ActionItem::class.java),
      emptySet(), "actions")

  override fun fromJson(reader: JsonReader): DrawerPlugin {
    // Each local stays null until its key is read, which is how a missing key is detected after
    // the loop.
    var showAppIcon: Boolean? = null
    var useDefaultColor: Boolean? = null
    var foregroundColor: String? = null
    var backgroundColor: String? = null
    var actions: List<ActionItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives -1 for any key not in options, and that unknown key is then skipped
      // together with its value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null fails here, while an absent key fails only after the loop. If a
        // key repeats, the later value overwrites the earlier one.
        0 -> showAppIcon = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'showAppIcon' was null at ${reader.path}")
        1 -> useDefaultColor = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'useDefaultColor' was null at ${reader.path}")
        2 -> foregroundColor = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'foregroundColor' was null at ${reader.path}")
        3 -> backgroundColor = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'backgroundColor' was null at ${reader.path}")
        4 -> actions = listOfActionItemAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'actions' was null at ${reader.path}")
      }
    }
    // This consumes the closing brace, so required keys are checked only once the whole object has
    // been read.
    reader.endObject()
    var result = DrawerPlugin(
        showAppIcon = when (showAppIcon) {
          // Example: {"showAppIcon":true} passes this check, but useDefaultColor is still null and
          // throws on the next check.
          null -> throw JsonDataException("Required property 'showAppIcon' missing at ${reader.path}")
          else -> showAppIcon
        },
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
        actions = when (actions) {
          null -> throw JsonDataException("Required property 'actions' missing at ${reader.path}")
          else -> actions
        }
    )
    return result
  }

  override fun toJson(writer: JsonWriter, value_: DrawerPlugin?): Unit {
    if (value_ == null) {
      // Writing a nullable DrawerPlugin needs this adapter wrapped with nullSafe().
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The output key order is fixed here, whatever order the input used.
    writer.beginObject()
    writer.name("showAppIcon")
    booleanAdapter.toJson(writer, value_.showAppIcon)
    writer.name("useDefaultColor")
    booleanAdapter.toJson(writer, value_.useDefaultColor)
    writer.name("foregroundColor")
    stringAdapter.toJson(writer, value_.foregroundColor)
    writer.name("backgroundColor")
    stringAdapter.toJson(writer, value_.backgroundColor)
    writer.name("actions")
    listOfActionItemAdapter.toJson(writer, value_.actions)
    writer.endObject()
  }

  /**
   * 44 is only the starting buffer size. The result is "GeneratedJsonAdapter(DrawerPlugin)".
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("DrawerPlugin").append(')') }
}
