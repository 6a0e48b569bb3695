/*
 * Converts AppBarPlugin to and from a JSON object with seven keys. Three Moshi adapters are shared
 * among the fields: one for booleans, one for strings and one for nullable List<ActionItem>.
 * fromJson puts each recognised key into its own nullable local, chosen by the key's position in
 * options, and skips unknown keys. Once the object ends, it requires the five scalar fields and
 * passes the two action lists through as they are. toJson writes the keys in a fixed order.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class AppBarPluginJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppBarPlugin>() {
  /**
   * This order must match the when branches in fromJson, from index 0 for show to 6 for
   * rightActions.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("show", "title",
      "useDefaultColor", "foregroundColor", "backgroundColor", "leftActions", "rightActions")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "show")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * Built from a parameterized List<ActionItem> type so that Moshi finds an element adapter for
   * ActionItem instead of treating it as a raw list. No null check follows its reads, so a JSON
   * null for either action key is stored as null.
   */
  private val nullableListOfActionItemAdapter: JsonAdapter<List<ActionItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ActionItem::class.java), emptySet(),
      "leftActions")

  override fun toString(): String = "GeneratedJsonAdapter(AppBarPlugin)"

  override fun fromJson(reader: JsonReader): AppBarPlugin {
    var show: Boolean? = null
    var title: String? = null
    var useDefaultColor: Boolean? = null
    var foregroundColor: String? = null
    var backgroundColor: String? = null
    var leftActions: List<ActionItem>? = null
    var rightActions: List<ActionItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          show = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'show' was null at ${reader.path}")
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'title' was null at ${reader.path}")
        }
        2 -> {
          useDefaultColor = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'useDefaultColor' was null at ${reader.path}")
        }
        3 -> {
          foregroundColor = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'foregroundColor' was null at ${reader.path}")
        }
        4 -> {
          backgroundColor = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'backgroundColor' was null at ${reader.path}")
        }
        // Unlike the branches above, a null result is kept as it is, and a missing key also leaves
        // the list null.
        5 -> {
          leftActions = nullableListOfActionItemAdapter.fromJson(reader)
        }
        6 -> {
          rightActions = nullableListOfActionItemAdapter.fromJson(reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The scalar checks run in declaration order, so if both show and title are absent, the error
    // names show.
    return AppBarPlugin(
        show = show ?: throw JsonDataException("Required property 'show' missing at ${reader.path}"),
        title = title ?: throw JsonDataException(
            "Required property 'title' missing at ${reader.path}"),
        useDefaultColor = useDefaultColor ?: throw JsonDataException(
            "Required property 'useDefaultColor' missing at ${reader.path}"),
        foregroundColor = foregroundColor ?: throw JsonDataException(
            "Required property 'foregroundColor' missing at ${reader.path}"),
        backgroundColor = backgroundColor ?: throw JsonDataException(
            "Required property 'backgroundColor' missing at ${reader.path}"),
        leftActions = leftActions,
        rightActions = rightActions
    )
  }

  override fun toJson(writer: JsonWriter, value: AppBarPlugin?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("show")
    booleanAdapter.toJson(writer, value.show)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("useDefaultColor")
    booleanAdapter.toJson(writer, value.useDefaultColor)
    writer.name("foregroundColor")
    stringAdapter.toJson(writer, value.foregroundColor)
    writer.name("backgroundColor")
    stringAdapter.toJson(writer, value.backgroundColor)
    // If a list is null, whether the key appears depends on the writer's serializeNulls setting,
    // and Moshi's default drops it.
    writer.name("leftActions")
    nullableListOfActionItemAdapter.toJson(writer, value.leftActions)
    writer.name("rightActions")
    nullableListOfActionItemAdapter.toJson(writer, value.rightActions)
    writer.endObject()
  }
}
