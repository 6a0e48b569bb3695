// Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core): the popup is a FrameLayout shown
// as the content of a platform Dialog; its own layout is inflated into it on the first show.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

abstract class BasePopupView(context: Context) : FrameLayout(context) {
    private var dialog: Dialog? = null

    /** The layout inflated into the popup; 0 for none. */
    protected open fun getImplLayoutId(): Int = 0

    /** Called once, after the layout is inflated and before the popup first shows. */
    protected open fun onCreate() {
    }

    /** The dialog the popup is shown in, with this view as its content. */
    internal abstract fun createDialog(): Dialog

    open fun show(): BasePopupView {
        val shown = dialog ?: run {
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
            }
            onCreate()
            createDialog().also { dialog = it }
        }
        shown.show()
        return this
    }

    open fun dismiss() {
        dialog?.dismiss()
    }
}
