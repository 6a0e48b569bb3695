/*
 * Plain value type whose fields mirror the app_info table columns one to one, with deleted and
 * disabled as Booleans where the table stores INTEGER.
 */
package app.action

data class AppInfo(
        val pack_app_id: Long,
        val app_key: String,
        val deleted: Boolean,
        val disabled: Boolean,
        val product_level: String,
        val product_platform: String,
        val product_start_at: Long,
        val product_end_at: Long,
        val android_update_version: String,
        val android_update_package_url: String,
        val android_update_package_size: Long,
        val android_update_desc: String,
        val plugins: String
)
