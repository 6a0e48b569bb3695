/*
 * Runs as a database callback that checks whether the intro was recorded for the current config
 * version and inserts a row with showed = 1 if not. After invoke, the shared showedRef holds the
 * stored value, or null when no row existed, even though one was just inserted.
 */
package com.obrevan.hello

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.action.AppState
import org.jetbrains.anko.db.IntParser
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.select
import java.util.concurrent.atomic.AtomicReference

class IntroShowedUpdater(private val showedRef: AtomicReference<Int?>) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        db.writeIntroShowed()
    }

    private fun SQLiteDatabase.writeIntroShowed() {
        val introSQLBuilder = select("intro_showed", "showed")
        // AppState.config must be set before invoke, since the !! throws on null.
        introSQLBuilder.whereSimple("version = ?", AppState.config!!.base.version)
        introSQLBuilder.limit(1)

        class IntroCursorReader : (Cursor) -> Unit {
            override fun invoke(cursor: Cursor) {
                cursor.readShowed()
            }

            fun Cursor.readShowed() {
                // parseOpt gives the single row's column as an Int, or null when the cursor has no
                // row.
                showedRef.set(parseOpt(IntParser))
            }
        }

        introSQLBuilder.exec(IntroCursorReader())
        // 当前版本尚无记录时写入一条已展示记录
        if (showedRef.get() == null) {
            insert("intro_showed", "version" to AppState.config!!.base.version, "showed" to 1)
        }
    }
}
