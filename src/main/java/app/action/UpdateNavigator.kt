package app.action

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import java.io.File

/**
 * The in-app update: downloads the package through UrlDownloader (the http service handed to
 * XUpdate) with a progress dialog, then hands the file to the system installer.
 */
object UpdateNavigator {
    fun navigate(activity: Activity, url: String) {
        // getExternalFilesDir returns null when shared storage is unavailable; the internal cache
        // is used then.
        val dir = (activity.getExternalFilesDir(null) ?: activity.cacheDir).absolutePath
        // The same file name is used for every download.
        val fileName = "update.apk"
        UrlDownloader().download(url, dir, fileName, object : IUpdateHttpService.DownloadCallback {
            override fun onStart() {
                // Progress is shown in percent (the dialog's max is 100).
                LoadingDialogHolder.show(activity, "正在下载新版本", false)
            }

            override fun onProgress(progress: Float, total: Long) {
                // progress is a fraction: 0.375 gives 37, since toInt truncates.
                LoadingDialogHolder.updateProgress((progress * 100).toInt())
            }

            override fun onSuccess(file: File) {
                // Dismissed before the installer opens, so the dialog is not left behind it.
                LoadingDialogHolder.dismiss()
                install(activity, file)
            }

            override fun onError(throwable: Throwable) {
                LoadingDialogHolder.dismiss()
                Log.v(AppState.logTag, "update download failed: $throwable")
                val toast = Toast.makeText(activity, "新版本下载失败", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        })
    }

    private fun install(activity: Activity, file: File) {
        // No FileProvider is declared, so the package goes out as a file:// uri; the VM policy
        // that forbids exposing those (Android 7 and up) is relaxed for it.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        // The installer runs in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }
}
