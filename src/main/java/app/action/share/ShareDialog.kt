/*
 * Builds and shows a bottom sheet grid of share targets for the current page in MainActivity. show
 * assembles a list of ShareItem, each pairing a type and a label with an action. WeChat and QQ
 * entries are added only when their config sections exist, while browser, copy link and more are
 * always added. The list feeds a four-column RecyclerView through ShareAdapter. A tap dismisses
 * the dialog and then runs that item's action.
 */
package app.action.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.obrevan.app.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrevan.hello.ActionItem
import com.obrevan.hello.MainActivity
import app.action.ActionHandler
import app.action.ActionType
import app.action.AppState
import app.action.ShareType
import app.action.getCurrentTab
import org.jetbrains.anko.sdk27.coroutines.onClick

object ShareDialog {
    fun show(activity: MainActivity) {
        val shareItems = arrayListOf<ShareItem>()
        // With both share configs present the grid holds 8 items, two full rows of 4; with neither
        // it holds only the 3 fixed entries.
        if (AppState.config?.wechatShare != null) {
            shareItems.add(ShareItem(ShareType.wechat_session, "微信") {
                WxShareHelper.shareToSession(activity)
            })
            shareItems.add(ShareItem(ShareType.wechat_timeline, "朋友圈") {
                WxShareHelper.shareToTimeline(activity)
            })
        }
        if (AppState.config?.qqShare != null) {
            shareItems.add(ShareItem(ShareType.qq, "QQ") {
                QqShareHelper.shareToQq(activity)
            })
            shareItems.add(ShareItem(ShareType.qzone, "QQ空间") {
                QqShareHelper.shareToQzone(activity)
            })
        }
        shareItems.add(ShareItem(ShareType.open_in_browser, "浏览器打开") {
            ActionHandler.handle(activity, ActionItem(ActionType.openInBrowser))
        })
        shareItems.add(ShareItem(ShareType.copy_link, "复制链接") {
            // return@ShareItem leaves only this lambda, so with no tab or URL nothing is copied
            // and no toast is shown.
            val url = getCurrentTab()?.getCurrentUrl() ?: return@ShareItem
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newRawUri("Label", Uri.parse(url))
            clipboard.setPrimaryClip(clip)
            val toast = Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        })
        shareItems.add(ShareItem(ShareType.more, "更多") {
            val tab = getCurrentTab() ?: return@ShareItem
            // A plain-text ACTION_SEND carries the URL as text and the title as subject, and the
            // chooser lets the user pick the receiving app.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, tab.getCurrentUrl())
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, tab.getPageTitle())
            activity.startActivity(Intent.createChooser(shareIntent, "分享页面"))
        })

        val dialog = BottomSheetDialog(activity)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.share_dialog_view, null)
        dialog.setContentView(dialogView)

        val shareButton = dialogView.findViewById<Button>(R.id.share_button)
        // This button only closes the sheet without sharing.
        shareButton.onClick {
            dialog.dismiss()
        }

        val shareList = dialogView.findViewById<RecyclerView>(R.id.share_list)
        shareList.itemAnimator = DefaultItemAnimator()
        shareList.layoutManager = GridLayoutManager(activity, 4)
        shareList.addItemDecoration(ShareItemDecoration())

        val adapter = ShareAdapter(activity, shareItems)
        adapter.setOnShareItemClickListener(object : ShareAdapter.OnShareItemClickListener{
            override fun onItemClick(itemView: View, position: Int) {
                // position indexes shareItems, the same list the adapter was given, so the tapped
                // cell and the action match.
                val shareItem = shareItems.get(position)
                // The dialog is closed before the action runs, so any chooser, app or toast it
                // starts appears without the sheet over it.
                dialog.dismiss()
                shareItem.action()
            }
        })
        shareList.adapter = adapter

        dialog.show()
    }
}
