/*
 * Static helpers for images and version strings: shrinking a bitmap toward a byte limit, writing a
 * bitmap as a JPEG into a public pictures folder named after the configured app, and comparing
 * dotted version numbers.
 */
package app.action

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.Gravity
import android.widget.Toast
import org.jetbrains.anko.runOnUiThread
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * 图片相关的实用工具方法
 */
object ImageUtils {
    /**
     * 压缩图片至指定大小内
     * @param bitmap 待压缩图片
     * @param size 大小限制
     */
    fun compressToLimit(bitmap: Bitmap, size: Int): ByteArray {
        val baos = ByteArrayOutputStream()
        // The first pass is PNG at quality 100. If that exceeds size, the loop retries as JPEG at
        // 100, 90 and so on down to 20, then stops with options at 10 even if still too large, and
        // returns the last attempt.
        var options = 100
        bitmap.compress(Bitmap.CompressFormat.PNG, options, baos)   // 把压缩后的数据存放到baos中
        while (baos.toByteArray().size > size && options != 10) {   // 循环判断如果压缩后图片是否大于size,大于继续压缩
            baos.reset()//重置bytearrayoutputstream即清空
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)//这里压缩options，把压缩后的数据存放到baos中
            options -= 10
        }
        return baos.toByteArray()
    }

    /**
     * Failures are printed and shown in a toast.
     */
    fun saveToGallery(context: Context, bitmap: Bitmap) {
        try {
            // 首先保存图片
            val storePath = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absoluteFile, AppState.config!!.base.appName)

            if (!storePath.exists()) {
                storePath.mkdirs()
            }
            // Naming the file by the current millisecond time gives each save its own file in the
            // folder.
            val appDir = File(storePath, System.currentTimeMillis().toString() + ".jpg")
            val fos = FileOutputStream(appDir)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.close()
            //通知系统相册刷新
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(appDir.path))))

            // Toasts go through runOnUiThread, so this method can be called from a background
            // thread.
            context.runOnUiThread {
                Toast.makeText(context, "图片已成功保存到相册", Toast.LENGTH_SHORT).also {
                    it.setGravity(Gravity.CENTER, 0, 0)
                }.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            context.runOnUiThread { Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * 检查version1是否比version2更新
     *
     * @param version1
     * @param version2
     * @return version1较新则返回true，否则false
     */
    fun isVersionNewer(version1: String, version2: String): Boolean {
        val parts1 = version1.split(".")
        val parts2 = version2.split(".")

        for (i in (0..2)) {
            // A missing part counts as 0, so "1.2.1" is newer than "1.2".
            if (!(i < parts1.size || i < parts2.size)) {
                break
            }

            val num1 = if (i < parts1.size) Integer.parseInt(parts1[i]) else 0
            val num2 = if (i < parts2.size) Integer.parseInt(parts2[i]) else 0

            // For example, 1.10 against 1.9 compares 1 with 1, then 10 with 9, and returns true.
            if (num1 > num2) {
                return true
            }
            if (num1 < num2) {
                return false
            }
        }

        return false
    }
}
