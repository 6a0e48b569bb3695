// Stand-in for Anko's row parsers (org.jetbrains.anko.db): Cursor.parseOpt, IntParser and
// classParser, which builds a class from a row through its constructor, column by column.
package org.jetbrains.anko.db

import android.database.Cursor
import android.database.sqlite.SQLiteException

interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}

/** The single row of the cursor parsed, or null when it has none; more than one row is an error. */
fun <T : Any> Cursor.parseOpt(parser: RowParser<T>): T? {
    // Anko closes the cursor after parsing, but this stub leaves it open for the caller.
    if (count > 1) {
        throw SQLiteException("parseOpt accepts only cursors with getCount() <= 1")
    }
    if (!moveToFirst()) {
        return null
    }
    return parser.parseRow(readColumns(this))
}

val IntParser: RowParser<Int> = object : RowParser<Int> {
    override fun parseRow(columns: Array<Any?>): Int {
        if (columns.size != 1) {
            throw SQLiteException("Invalid row: row for SingleColumnParser must contain exactly one column")
        }
        return (columns[0] as Number).toInt()
    }
}

inline fun <reified T : Any> classParser(): RowParser<T> = classParser(T::class.java)

/**
 * Builds T through its constructor whose parameter count equals the column count, passing the
 * columns in order; INTEGER values become the Boolean (non-zero), Int, Short or Long the
 * parameter asks for, REAL values a Float or Double.
 */
fun <T : Any> classParser(clazz: Class<T>): RowParser<T> {
    val constructors = clazz.declaredConstructors.filter { !it.isSynthetic }
    return object : RowParser<T> {
        override fun parseRow(columns: Array<Any?>): T {
            val constructor = constructors.firstOrNull { it.parameterTypes.size == columns.size }
                    ?: throw IllegalArgumentException("${clazz.name} has no constructor with ${columns.size} parameters")
            val args = Array(columns.size) { i -> castValue(columns[i], constructor.parameterTypes[i]) }
            @Suppress("UNCHECKED_CAST")
            return constructor.newInstance(*args) as T
        }
    }
}

private fun castValue(value: Any?, type: Class<*>): Any? = when {
    value is Long && (type == java.lang.Boolean.TYPE || type == java.lang.Boolean::class.java) -> value != 0L
    value is Long && (type == java.lang.Integer.TYPE || type == java.lang.Integer::class.java) -> value.toInt()
    value is Long && (type == java.lang.Short.TYPE || type == java.lang.Short::class.java) -> value.toShort()
    value is Double && (type == java.lang.Float.TYPE || type == java.lang.Float::class.java) -> value.toFloat()
    else -> value
}

private fun readColumns(cursor: Cursor): Array<Any?> = Array(cursor.columnCount) { i ->
    when (cursor.getType(i)) {
        Cursor.FIELD_TYPE_NULL -> null
        Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(i)
        Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(i)
        Cursor.FIELD_TYPE_STRING -> cursor.getString(i)
        else -> cursor.getBlob(i)
    }
}
