package app.action

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.action.share.ShareDialog
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.obrevan.hello.ActionItem
import com.obrevan.hello.MainActivity
import com.obrevan.hello.MainApplication
import com.obrevan.hello.ScanActivity

/**
 * Runs the configured actions (app-bar buttons, drawer items, floating button, JS bridge, scan
 * results) and hands tel:, mailto: and sms: links to their apps.
 */
object ActionHandler {

    /**
     * Runs action on the main thread. A context that is not an Activity (or none, as from the JS
     * bridge) is replaced by the activity in front, MainApplication.activity; with no activity in
     * front the action is dropped.
     */
    fun handle(context: Context?, action: ActionItem) {
        // Off the main thread, as from the JS bridge, the same call is posted to the main looper.
        // There it passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { handle(context, action) }
            return
        }
        // An Activity context is used as it is.
        val activity = context as? Activity ?: MainApplication.activity
        if (activity == null) {
            Log.v(AppState.logTag, "ActionHandler: no activity for ${action.type}")
            return
        }
        when (action.type) {
            ActionType.home -> loadHomeInCurrentTab()
            ActionType.back -> goBackInCurrentTab()
            ActionType.forward -> goForwardInCurrentTab()
            ActionType.reload -> reloadCurrentTab()
            // Share, drawer and intro only act on a MainActivity; anywhere else they do nothing.
            ActionType.share -> (activity as? MainActivity)?.let { ShareDialog.show(it) }
            // The result comes back to this activity's onActivityResult under
            // AppState.scanRequestCode.
            ActionType.scan -> activity.startActivityForResult(Intent(activity, ScanActivity::class.java), AppState.scanRequestCode)
            ActionType.drawer -> (activity as? MainActivity)?.toggleDrawer()
            ActionType.clearCache -> getCurrentTab()?.clearCache(true)
            ActionType.openInApp -> {
                val url = action.url
                // A null or empty url does nothing.
                if (!url.isNullOrEmpty()) getCurrentTab()?.loadUrl(url)
            }
            ActionType.openInBrowser -> {
                // Without a url of its own the current page is opened.
                val url = if (action.url.isNullOrEmpty()) getCurrentTab()?.getCurrentUrl() else action.url
                if (!url.isNullOrEmpty()) startView(activity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            // Finishes this activity and the ones below it in the task that share its affinity.
            ActionType.quit -> activity.finishAffinity()
            ActionType.intro -> (activity as? MainActivity)?.showIntro(true)
        }
    }

    /**
     * tel: goes to the dialer, mailto: and sms: to the mail and messaging apps; other urls are
     * left alone. Returns true when the url was handed on.
     */
    fun handleScheme(context: Context, url: String): Boolean {
        // The prefixes are case-sensitive, so "TEL:" is not matched.
        val intent = when {
            url.startsWith("tel:") -> Intent(Intent.ACTION_DIAL, Uri.parse(url))
            url.startsWith("mailto:") -> Intent(Intent.ACTION_SENDTO, Uri.parse(url))
            url.startsWith("sms:") -> Intent(Intent.ACTION_SENDTO, Uri.parse(url))
            else -> return false
        }
        return startView(context, intent)
    }

    /**
     * The FontAwesome char code shown for a type when the item gives no icon of its own.
     */
    fun iconFor(type: ActionType): Int {
        // An exhaustive when: a new ActionType does not compile until it is given an icon here.
        val icon = when (type) {
            ActionType.home -> FontAwesome.Icon.faw_home
            ActionType.back -> FontAwesome.Icon.faw_arrow_left
            ActionType.forward -> FontAwesome.Icon.faw_arrow_right
            ActionType.reload -> FontAwesome.Icon.faw_redo
            ActionType.share -> FontAwesome.Icon.faw_share_alt
            ActionType.scan -> FontAwesome.Icon.faw_qrcode
            ActionType.drawer -> FontAwesome.Icon.faw_bars
            ActionType.clearCache -> FontAwesome.Icon.faw_trash_alt
            ActionType.openInApp -> FontAwesome.Icon.faw_link
            ActionType.openInBrowser -> FontAwesome.Icon.faw_external_link_alt
            ActionType.quit -> FontAwesome.Icon.faw_sign_out_alt
            ActionType.intro -> FontAwesome.Icon.faw_info_circle
        }
        return icon.character.code
    }

    /**
     * Starts intent's activity; with no app for it, logs that and returns false.
     */
    fun startView(context: Context, intent: Intent): Boolean {
        // Outside an activity, startActivity needs FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Log.v(AppState.logTag, "no app for ${intent.data}")
            false
        }
    }
}
