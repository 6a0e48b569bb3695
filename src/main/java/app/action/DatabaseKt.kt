/*
 * Gives every Context a database property that returns AppDatabaseHelper.getInstance for that
 * context.
 */
package app.action

import android.content.Context

val Context.database: AppDatabaseHelper
    get() = AppDatabaseHelper.getInstance(this)
