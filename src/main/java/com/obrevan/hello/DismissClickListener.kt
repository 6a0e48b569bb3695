package com.obrevan.hello

import android.content.DialogInterface

/**
 * 只负责关闭对话框的按钮监听，不做其他操作
 */
object DismissClickListener : DialogInterface.OnClickListener {
    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param di The dialog that received the click.
     * @param i  The button that was clicked or the position of the item clicked.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        // Only dismisses; the clicked button index is ignored, so any button closes the dialog.
        di.dismiss()
    }
}
