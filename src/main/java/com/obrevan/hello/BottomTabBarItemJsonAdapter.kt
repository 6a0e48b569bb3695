/*
 * Reads and writes a BottomTabBarItem as a JSON object with the keys url, icon and text. It uses
 * one shared String adapter and one Int adapter, both obtained from Moshi at construction.
 * fromJson collects the three values in any order and builds the item only after the object
 * closes. toJson always writes all three keys in the order url, icon, text.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BottomTabBarItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BottomTabBarItem>() {
    /**
     * selectName returns 0, 1 or 2 for these names and -1 for any other name, and the when
     * branches in fromJson rely on those numbers.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url", "icon", "text")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "url")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "icon")

    /**
     * A key given twice keeps its last value. An unknown key such as "badge" is skipped, and a
     * JSON null for url, icon or text throws at that key's path.
     */
    override fun fromJson(reader: JsonReader): BottomTabBarItem? {
        var url: String? = null
        var icon: Int? = null
        var text: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> url = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'url' was null at ${reader.path}")
                1 -> icon = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'icon' was null at ${reader.path}")
                2 -> text = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'text' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // A property still missing after this point throws in the constructor call below. The path
        // in its message then no longer points at the absent key.
        reader.endObject()
        return BottomTabBarItem(
            url = url ?: throw JsonDataException("Required property 'url' missing at ${reader.path}"),
            icon = icon ?: throw JsonDataException("Required property 'icon' missing at ${reader.path}"),
            text = text ?: throw JsonDataException("Required property 'text' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: BottomTabBarItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("icon")
        intAdapter.toJson(writer, value.icon)
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.endObject()
    }

    /**
     * The 39 is only a starting capacity, since the text is 21 + 16 + 1 = 38 characters.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("BottomTabBarItem").append(')')
    }
}
