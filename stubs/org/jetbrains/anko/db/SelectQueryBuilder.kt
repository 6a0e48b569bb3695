// Stand-in for Anko's SelectQueryBuilder (org.jetbrains.anko.db): whereSimple, limit and exec,
// run as one SQLiteDatabase.query with the arguments bound.
package org.jetbrains.anko.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class SelectQueryBuilder(
        private val db: SQLiteDatabase,
        private val tableName: String,
        private val columns: Array<out String>
) {
    private var selection: String? = null
    private var selectionArgs: Array<out String>? = null
    private var limit: String? = null

    /** A plain SQL selection with `?` placeholders filled from args. */
    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        // A second call replaces the selection here; Anko throws instead.
        selection = select
        selectionArgs = args
        return this
    }

    fun limit(count: Int): SelectQueryBuilder {
        limit = count.toString()
        return this
    }

    /** Runs the query and hands the cursor to f; the cursor is closed afterwards. */
    fun <T> exec(f: Cursor.() -> T): T {
        val cursor = db.query(false, tableName, if (columns.isEmpty()) null else arrayOf(*columns),
                selection, selectionArgs?.let { arrayOf(*it) }, null, null, null, limit)
        return cursor.use { it.f() }
    }
}
