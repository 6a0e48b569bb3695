/*
 * Converts a BottomTabBarPlugin to and from a JSON object using Moshi's streaming API. Four
 * delegate adapters are fetched from Moshi once at construction: one for BottomTabIconMode, one
 * for Boolean, one shared by the three color strings, and one for the items list. The list adapter
 * in turn relies on whatever adapter Moshi supplies for BottomTabBarItem. fromJson buffers each
 * property until the object closes, then requires all six. toJson writes all six keys back in a
 * fixed order.
 */
package com.obrevan.hello

import app.action.BottomTabIconMode
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BottomTabBarPluginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BottomTabBarPlugin>() {
    /**
     * Positions 0 to 5 are what the when branches in fromJson match on. Keep this list and those
     * branches in step when adding or moving a key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("style", "useDefaultColor",
        "foregroundColor", "unselectForegroundColor", "backgroundColor", "items")

    private val bottomNavigationBarStyleAdapter: JsonAdapter<BottomTabIconMode> =
        moshi.adapter(BottomTabIconMode::class.java, emptySet(), "style")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "useDefaultColor")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "foregroundColor")

    /**
     * The parameterized List<BottomTabBarItem> type makes Moshi return a collection adapter that
     * converts each element with the adapter it finds for BottomTabBarItem. This resolution
     * happens once, here.
     */
    private val listOfBottomTabBarItemAdapter: JsonAdapter<List<BottomTabBarItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, BottomTabBarItem::class.java),
            emptySet(), "items")

    /**
     * Keys may come in any order, and unknown ones are skipped. A JSON null for a known key throws
     * at once at that key's path, e.g. {"items": null} fails at $.items. A key that never appears
     * throws only after endObject.
     */
    override fun fromJson(reader: JsonReader): BottomTabBarPlugin? {
        var style: BottomTabIconMode? = null
        var useDefaultColor: Boolean? = null
        var foregroundColor: String? = null
        var unselectForegroundColor: String? = null
        var backgroundColor: String? = null
        var items: List<BottomTabBarItem>? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> style = bottomNavigationBarStyleAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'style' was null at ${reader.path}")
                1 -> useDefaultColor = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'useDefaultColor' was null at ${reader.path}")
                2 -> foregroundColor = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'foregroundColor' was null at ${reader.path}")
                3 -> unselectForegroundColor = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'unselectForegroundColor' was null at ${reader.path}")
                4 -> backgroundColor = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'backgroundColor' was null at ${reader.path}")
                // An empty JSON array is accepted and yields an empty list, because this check
                // only rejects a JSON null.
                5 -> items = listOfBottomTabBarItemAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'items' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // Arguments are checked in the order written, so if both style and items are missing, the
        // error reports style.
        return BottomTabBarPlugin(
            style = style ?: throw JsonDataException("Required property 'style' missing at ${reader.path}"),
            useDefaultColor = useDefaultColor ?: throw JsonDataException("Required property 'useDefaultColor' missing at ${reader.path}"),
            foregroundColor = foregroundColor ?: throw JsonDataException("Required property 'foregroundColor' missing at ${reader.path}"),
            unselectForegroundColor = unselectForegroundColor ?: throw JsonDataException("Required property 'unselectForegroundColor' missing at ${reader.path}"),
            backgroundColor = backgroundColor ?: throw JsonDataException("Required property 'backgroundColor' missing at ${reader.path}"),
            items = items ?: throw JsonDataException("Required property 'items' missing at ${reader.path}")
        )
    }

    /**
     * A null plugin throws NullPointerException instead of emitting JSON null. The keys are
     * written from style to items, the same order as the option list.
     */
    override fun toJson(writer: JsonWriter, value: BottomTabBarPlugin?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("style")
        bottomNavigationBarStyleAdapter.toJson(writer, value.style)
        writer.name("useDefaultColor")
        booleanAdapter.toJson(writer, value.useDefaultColor)
        writer.name("foregroundColor")
        stringAdapter.toJson(writer, value.foregroundColor)
        writer.name("unselectForegroundColor")
        stringAdapter.toJson(writer, value.unselectForegroundColor)
        writer.name("backgroundColor")
        stringAdapter.toJson(writer, value.backgroundColor)
        writer.name("items")
        listOfBottomTabBarItemAdapter.toJson(writer, value.items)
        writer.endObject()
    }

    /**
     * The 46 is only the builder's starting capacity, since the text is 21 + 18 + 1 = 40
     * characters.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("BottomTabBarPlugin").append(')')
    }
}
