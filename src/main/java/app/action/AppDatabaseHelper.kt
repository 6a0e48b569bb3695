/*
 * Owns the app's SQLite database as a single shared helper and defines its schema at version 2. A
 * fresh install gets both the intro_showed and app_info tables from onCreate, while a database
 * still at version 1 only gains app_info in onUpgrade. Both tables are created only if absent, so
 * running either path again keeps existing rows.
 */
package app.action

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable

class AppDatabaseHelper private constructor(ctx: Context) : ManagedSQLiteOpenHelper(ctx, "db.sqlite", null, 2) {

    init {
        // The constructor registers itself here, which is what lets getInstance return the same
        // helper on every later call.
        INSTANCE = this
    }

    override fun onCreate(db: SQLiteDatabase) {

        db.createTable("intro_showed", true,
                "version" to TEXT + PRIMARY_KEY + UNIQUE,
                "showed" to INTEGER
        )

        createAppInfoTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        if (oldVersion < 2) {
            createAppInfoTable(db)
        }
    }

    private fun createAppInfoTable(db: SQLiteDatabase) = db.createTable("app_info", true,
            "pack_app_id" to INTEGER,   // 应用包APPID
            "app_key" to TEXT + PRIMARY_KEY + UNIQUE, // 应用包Key
            "deleted" to INTEGER, // 撤消状态
            "disabled" to INTEGER, // 禁用状态
            "product_level" to TEXT, // 产品等级
            "product_platform" to TEXT, // 平台
            "product_start_at" to INTEGER, // 产品有效期开始时间
            "product_end_at" to INTEGER, // 产品有效期结束时间
            "android_update_version" to TEXT, // 安卓包最新版本号
            "android_update_package_url" to TEXT, // 安卓包最新版本地址
            "android_update_package_size" to INTEGER, // 安卓包最新版本大小
            "android_update_desc" to TEXT,  // 安卓包最新版本描述
            "plugins" to TEXT // 插件列表
    )

    companion object {
        private var INSTANCE: AppDatabaseHelper? = null

        // 没有实例时创建一个，实例在构造时登记
        @Synchronized
        fun getInstance(ctx: Context): AppDatabaseHelper {
            // Passing the application context keeps the shared helper from holding an Activity,
            // and @Synchronized stops two threads from each building their own helper.
            return INSTANCE ?: AppDatabaseHelper(ctx.applicationContext)
        }
    }
}
