/*
 * Reads and writes IntroductionPage as a JSON object with the string properties "title", "content"
 * and "imageUrl". fromJson matches names against the options table in any order and discards
 * unknown names together with their values. It checks for missing properties only after endObject,
 * so the reader has already moved past the object even when that check fails. toJson writes the
 * three names in a fixed order and refuses a null value.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class IntroductionPageJsonAdapter(moshi: Moshi) : JsonAdapter<IntroductionPage>() {
    /**
     * selectName returns 0, 1 or 2 by position in this list and -1 for any other name, which is
     * how the when below picks a field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "content", "imageUrl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "title")

    override fun fromJson(reader: JsonReader): IntroductionPage {
        var title: String? = null
        var content: String? = null
        var imageUrl: String? = null
        reader.beginObject()
        // A repeated key overwrites the earlier value, so {"title":"a","title":"b"} yields title
        // "b".
        while(reader.hasNext()) {
            when(reader.selectName(options)) {
                // An explicit null fails here at once instead of reaching the missing-property
                // check after the loop.
                0 -> title = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
                1 -> content = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'content' was null at ${reader.path}")
                2 -> imageUrl = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'imageUrl' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return IntroductionPage(
            title = title ?: throw JsonDataException("Required property 'title' missing at ${reader.path}"),
            content = content ?: throw JsonDataException("Required property 'content' missing at ${reader.path}"),
            imageUrl = imageUrl ?: throw JsonDataException("Required property 'imageUrl' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: IntroductionPage?) {
        if(value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(IntroductionPage)"
}
