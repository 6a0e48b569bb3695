/*
 * Keeps at most one ProgressDialog in a static slot. show replaces any open dialog, updateProgress
 * advances it, and either reaching max or calling dismiss closes it and clears the slot.
 */
package app.action

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils

class LoadingDialogHolder {
    companion object {
        private var dialog: ProgressDialog? = null

        @SuppressLint("NewApi")
        fun show(context: Context, msg: String, isDownload: Boolean) {
            // Dismissing first leaves dialog null, so every show builds a new dialog bound to the
            // given context.
            LoadingDialogHolder.dismiss()
            if (dialog == null) {
                dialog = ProgressDialog(context)
                dialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                dialog!!.setCancelable(false)
                if (isDownload) {
                    dialog!!.setProgressNumberFormat("%2dMB/%1dMB")
                }
            }
            if (!TextUtils.isEmpty(msg)) {
                dialog!!.setMessage(msg)
            }
            dialog!!.show()
        }

        fun dismiss() {
            if (dialog != null) {
                dialog!!.dismiss()
                dialog = null
            }
        }

        /**
         * Calls made while no dialog is open are ignored. For example, with the default max of
         * 100, passing 100 closes the dialog.
         */
        fun updateProgress(progress: Int) {
            if (dialog == null) {
                return
            }
            dialog!!.setProgress(progress)
            if (dialog!!.progress >= dialog!!.max) {
                dialog!!.dismiss()
                dialog = null
            }
        }
    }
}
