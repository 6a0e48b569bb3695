/*
 * Reads and writes an ActionItem as a JSON object using Moshi, matching the five field names by
 * their index in options. fromJson reads each field into a local and records which optional fields
 * appeared. It then builds the item from type alone and copies in only the fields that were set.
 * toJson hands all five fields to the writer in a fixed order. Nested actions are read and written
 * through the list adapter Moshi gives for ActionItem.
 */
package com.obrevan.hello

import app.action.ActionType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ActionItemJsonAdapter(moshi: Moshi) : JsonAdapter<ActionItem>() {
  /**
   * The index order here fixes the when branches in fromJson, from type as 0 to icon as 4, so
   * adding or reordering a name means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "url",
      "text", "actions", "icon")

  private val actionTypeAdapter: JsonAdapter<ActionType> =
      moshi.adapter(ActionType::class.java, emptySet(), "type")

  /**
   * This one adapter serves both url and text.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "url")

  private val nullableListOfActionItemAdapter: JsonAdapter<List<ActionItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ActionItem::class.java), emptySet(), "actions")

  /**
   * javaObjectType requests the boxed Integer type so that icon can hold null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "icon")

  override fun toString(): String = "GeneratedJsonAdapter(ActionItem)"

  override fun fromJson(reader: JsonReader): ActionItem {
    reader.beginObject()
    var type: ActionType? = null
    var url: String? = null
    var text: String? = null
    var actions: List<ActionItem>? = null
    var icon: Int? = null
    // A local that is still null cannot show whether the key was absent or given as null, so these
    // flags record which keys actually appeared.
    var _url_isSet = false
    var _text_isSet = false
    var _actions_isSet = false
    var _icon_isSet = false
    while (reader.hasNext()) {
      // selectName returns the matching index in options, or -1 for any other name.
      when (reader.selectName(options)) {
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
          0 -> {
            val _type = actionTypeAdapter.fromJson(reader)
            // A type given as null is rejected here; a type key that never appears is caught after
            // the loop.
            if (_type == null) {
                throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
            }
            type = _type
          }
          1 -> {
            url = nullableStringAdapter.fromJson(reader)
            _url_isSet = true
          }
          2 -> {
            text = nullableStringAdapter.fromJson(reader)
            _text_isSet = true
          }
          3 -> {
            actions = nullableListOfActionItemAdapter.fromJson(reader)
            _actions_isSet = true
          }
          4 -> {
            icon = nullableIntAdapter.fromJson(reader)
            _icon_isSet = true
          }
      }
    }
    reader.endObject()
    if (type == null) throw JsonDataException("Required property 'type' missing at ${reader.path}")
    // Building with type alone picks up the constructor defaults, and copy then overrides only the
    // fields the JSON contained, so an object holding just type keeps every default.
    val result = ActionItem(type = type)
    return result.copy(
        url = if (_url_isSet) url else result.url,
        text = if (_text_isSet) text else result.text,
        actions = if (_actions_isSet) actions else result.actions,
        icon = if (_icon_isSet) icon else result.icon
        )
  }

  /**
   * Null fields are still passed to the writer, and its serializeNulls setting decides whether a
   * name like "url" with a null value is emitted.
   */
  override fun toJson(writer: JsonWriter, value: ActionItem?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    actionTypeAdapter.toJson(writer, value.type)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.name("text")
    nullableStringAdapter.toJson(writer, value.text)
    writer.name("actions")
    nullableListOfActionItemAdapter.toJson(writer, value.actions)
    writer.name("icon")
    nullableIntAdapter.toJson(writer, value.icon)
    writer.endObject()
  }
}
