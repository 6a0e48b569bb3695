// Stand-in for Anko's column types (org.jetbrains.anko.db): INTEGER, TEXT and the PRIMARY_KEY and
// UNIQUE modifiers, combined with + as in `TEXT + PRIMARY_KEY + UNIQUE`.
package org.jetbrains.anko.db

class SqlType internal constructor(private val name: String, private val modifiers: String? = null) {
    operator fun plus(m: SqlTypeModifier): SqlType =
            SqlType(name, if (modifiers == null) m.modifier else "$modifiers ${m.modifier}")

    internal fun render(): String = if (modifiers == null) name else "$name $modifiers"
}

class SqlTypeModifier internal constructor(internal val modifier: String)

val INTEGER: SqlType = SqlType("INTEGER")
val TEXT: SqlType = SqlType("TEXT")

val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifier("PRIMARY KEY")
val UNIQUE: SqlTypeModifier = SqlTypeModifier("UNIQUE")
