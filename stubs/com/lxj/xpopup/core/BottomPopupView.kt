// Stand-in for XPopup's BottomPopupView (com.lxj.xpopup.core): a popup along the bottom edge of
// the screen, full width, in a platform Dialog.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window

abstract class BottomPopupView(context: Context) : BasePopupView(context) {
    abstract override fun getImplLayoutId(): Int

    override fun createDialog(): Dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(this@BottomPopupView)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
