/*
 * Maps IntroductionScreenPlugin to and from a JSON object holding a boolean, three colour strings
 * and a "pages" array. fromJson walks the object once and sends each known name to a Boolean,
 * String or List adapter according to its position in the options table, skipping any other name.
 * Null values fail at once, while absent ones fail after endObject, when the result is built. The
 * pages are read and written element by element through the IntroductionPage adapter resolved from
 * the Moshi instance, so errors in a page surface from inside this call. toJson emits all five
 * names in a fixed order.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class IntroductionScreenPluginJsonAdapter(moshi: Moshi) : JsonAdapter<IntroductionScreenPlugin>()
        {
    /**
     * Positions 0 to 4 here are the when branches in fromJson, so inserting a name means
     * renumbering those branches.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("showStartButton", "backgroundColor", "foregroundColor", "startButtonColor",
            "pages")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "showStartButton")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "backgroundColor")

    /**
     * Types.newParameterizedType builds the List<IntroductionPage> type at run time, because a
     * Class object alone cannot carry the element type; Moshi then supplies a collection adapter
     * that delegates to the adapter for each element.
     */
    private val listOfIntroductionPageAdapter:
            JsonAdapter<List<IntroductionPage>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, IntroductionPage::class.java),
            emptySet(), "pages")

    override fun fromJson(reader: JsonReader): IntroductionScreenPlugin {
        var showStartButton: Boolean? = null
        var backgroundColor: String? = null
        var foregroundColor: String? = null
        var startButtonColor: String? = null
        var pages: List<IntroductionPage>? = null
        reader.beginObject()
        // For {"pages":[],"showStartButton":true,"x":1}, the loop sets pages to an empty list and
        // showStartButton to true and skips x. The build below then fails on the missing
        // backgroundColor.
        while(reader.hasNext()) {
            when(reader.selectName(options)) {
                0 -> showStartButton = booleanAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'showStartButton' was null at ${reader.path}")
                1 -> backgroundColor = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'backgroundColor' was null at ${reader.path}")
                2 -> foregroundColor = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'foregroundColor' was null at ${reader.path}")
                3 -> startButtonColor = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'startButtonColor' was null at ${reader.path}")
                // A nested page that fails its own checks throws from this call, so one bad page
                // rejects the whole plugin.
                4 -> pages = listOfIntroductionPageAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'pages' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Properties are checked in declaration order, so when several are absent the message
        // names the first one, showStartButton before backgroundColor.
        return IntroductionScreenPlugin(
            showStartButton = showStartButton ?: throw JsonDataException("Required property 'showStartButton' missing at ${reader.path}"),
            backgroundColor = backgroundColor ?: throw JsonDataException("Required property 'backgroundColor' missing at ${reader.path}"),
            foregroundColor = foregroundColor ?: throw JsonDataException("Required property 'foregroundColor' missing at ${reader.path}"),
            startButtonColor = startButtonColor ?: throw JsonDataException("Required property 'startButtonColor' missing at ${reader.path}"),
            pages = pages ?: throw JsonDataException("Required property 'pages' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: IntroductionScreenPlugin?) {
        if(value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("showStartButton")
        booleanAdapter.toJson(writer, value.showStartButton)
        writer.name("backgroundColor")
        stringAdapter.toJson(writer, value.backgroundColor)
        writer.name("foregroundColor")
        stringAdapter.toJson(writer, value.foregroundColor)
        writer.name("startButtonColor")
        stringAdapter.toJson(writer, value.startButtonColor)
        writer.name("pages")
        listOfIntroductionPageAdapter.toJson(writer, value.pages)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(IntroductionScreenPlugin)"
}
