/*
 * Hosts the app's main screen: a drawer, an optional toolbar and bottom tab bar around a tab pager
 * of web pages, all shaped by AppState.config and AppState.cachedIcon. onCreate calls initViews,
 * which builds the views and then runs the start-up checks for permissions, sharing, intro, app
 * status, updates and an ad screen. Fullscreen web video moves between the normal layout and
 * customViewContainer through enterFullscreen, the two showCustomView overloads and
 * exitCustomView, and the stored callbacks decide what the back key does. Activity results go to
 * the share SDK, the current tab and the scan and ad handlers. Lifecycle events pause, resume or
 * destroy every tab's web view.
 */
package com.obrevan.hello

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import cn.obrevan.app.R
import com.google.android.material.navigation.NavigationView
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.tauth.Tencent
import app.action.ActionHandler
import app.action.ActionType
import app.action.AppInitializer
import app.action.AppState
import app.action.Orientation
import app.action.QuitMode
import app.action.ToolbarFactory
import app.action.UpdateNavigator
import app.action.ImageUtils
import app.action.createBottomBar
import app.action.createTabPager
import app.action.getCurrentTab
import app.action.database
import app.action.dpToPx
import app.action.removeFromParent
import app.action.icon.IconValue
import app.push.PushInit
import app.action.share.QqShareHelper
import app.action.share.QqShareListener
import app.action.share.WxShareHelper
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import pub.devrel.easypermissions.EasyPermissions
import java.util.concurrent.atomic.AtomicReference

/**
 * Views are looked up or created in initViews, so the nullable view fields stay null until
 * onCreate runs. A field whose part is absent from the config stays null for good.
 */
class MainActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    var mainBody: FrameLayout? = null
    internal var drawerLayout: DrawerLayout? = null
    var navigationView: NavigationView? = null
    var headerView: View? = null
    var appIconView: ImageView? = null
    var appNameView: TextView? = null
    var toolbar: Toolbar? = null
    var bottomNavigationBar: View? = null
    var tabPager: androidx.viewpager.widget.ViewPager? = null
    var lastBackPressTime: Long = 0
    var webContainer: RelativeLayout? = null
    /**
     * Sits above the main layout inside mainBody and holds a web page's fullscreen view while one
     * is shown.
     */
    var customViewContainer: FrameLayout? = null
    /**
     * At most one of this and x5CustomViewCallback is set at a time, by the matching
     * showCustomView overload. Both are cleared in exitCustomView.
     */
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    var x5CustomViewCallback: IX5WebChromeClient.CustomViewCallback? = null
    /**
     * Hold either 0 or the single flag bit that was set before enterFullscreen, so
     * applyOrientation can put back exactly the earlier state.
     */
    var savedForceNotFullscreen: Int = 0
    var savedFullscreen: Int = 0
    /**
     * Set only when wechatShare is configured, and unregistered in onDestroy.
     */
    var receiver: BroadcastReceiver? = null
    /**
     * Passed to Tencent.onActivityResultData for every activity result, so QQ share outcomes reach
     * this listener.
     */
    val shareCallback = QqShareListener()
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }
    fun handleScanResult(result: String) {
        if (result.startsWith("http://") || result.startsWith("https://"))
            ActionHandler.handle(this, ActionItem(ActionType.openInApp, result))
        else if (ActionHandler.handleScheme(this, result)) {
        } else if (result.contains("://"))
            ActionHandler.handle(this, ActionItem(ActionType.openInBrowser, result))
        else {
            val intent = Intent(this, ShowTextActivity::class.java)
            intent.putExtra("info", result)
            intent.putExtra("title", "扫描结果")
            this@MainActivity.startActivity(intent)
        }
    }
    fun checkForUpdate() {
        // Needs both the update config and the cached server data; it also returns when the server
        // gives an empty version.
        if (AppState.config?.androidUpdate == null || AppState.cachedIcon == null) return
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val versionName = packageInfo.versionName
        val updateVersion = AppState.cachedIcon!!.android_update_version
        val packageSize = AppState.cachedIcon!!.android_update_package_size
        val updateDesc = AppState.cachedIcon!!.android_update_desc
        if (updateVersion == "")
            return
        // The dialog appears only when ImageUtils.isVersionNewer accepts the server version
        // against the installed versionName.
        if (ImageUtils.isVersionNewer(updateVersion, versionName)) {
            // packageSize is divided by 1024 twice to show megabytes. For example, 5,242,880 gives
            // 5.
            var message = "检测到新版本${updateVersion}发布，大小${packageSize / 1024 / 1024}MB\n"
            message += "\n更新说明：\n"
            message += if (updateDesc == "") "（无）" else updateDesc
            if (AppState.config?.androidUpdate?.forceUpdate ?: false) {
                message += "\n\n本次更新为强制更新"
            }
            val dialog = alert(message, "提示") {
                positiveButton("更新") {
                    UpdateNavigator.navigate(this@MainActivity, AppState.cachedIcon!!.android_update_package_url)
                }
                // Under forced update, declining quits the app, so the old version cannot go on
                // running.
                negativeButton("取消") {
                    if (AppState.config?.androidUpdate?.forceUpdate ?: false) {
                        ActionHandler.handle(this@MainActivity, ActionItem(ActionType.quit))
                    }
                }
            }
            // Without this, the back key or a tap outside could close the dialog and skip the
            // forced-update choice.
            dialog.isCancelable = false
            dialog.show()
        }
    }
    fun setupNavigationDrawer() {
        // With no drawer config the drawer is locked shut, so a swipe cannot open an empty drawer.
        if (AppState.config?.drawer == null) {
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            return
        }
        val drawerConfig = AppState.config!!.drawer!!
        if (!drawerConfig.showAppIcon) appIconView?.visibility = View.GONE
        appNameView?.text = AppState.config!!.base.appName + " " + AppState.config!!.base.version
        appNameView?.setTextColor(Color.parseColor(drawerConfig.foregroundColor))
        // A single state spec built from foregroundColor serves as both the text color and the
        // icon tint of the drawer items.
        val itemTextColor = ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_selected)), intArrayOf(Color.parseColor(drawerConfig.foregroundColor)))
        navigationView?.itemTextColor = itemTextColor
        navigationView?.itemIconTintList = itemTextColor
        navigationView?.setBackgroundColor(Color.parseColor(drawerConfig.backgroundColor))
        val menu = navigationView?.menu
        for ((i, action) in drawerConfig.actions.withIndex()) {
            // The item id is the index into drawerConfig.actions. The selection listener uses it
            // to find the action again, so the actions list must keep its order after setup.
            val menuItem = menu?.add(0, i, 0, action.text)
            var icon = action.icon
            // An action with no icon, or icon 0, falls back to the default icon for its action
            // type. The number is then drawn as a font glyph from IconValue.fa.
            if (icon == null || icon == 0)
                icon = ActionHandler.iconFor(action.type)
            if (menuItem != null) {
                val iconDrawable = IconicsDrawable(this@MainActivity)
                iconDrawable.icon(icon!!.toChar(), IconValue.fa)
                iconDrawable.color(IconicsColor.parse(drawerConfig.foregroundColor))
                iconDrawable.size(IconicsSize.dp(24))
                menuItem.icon = iconDrawable
            }
        }
        navigationView?.setNavigationItemSelectedListener { menuItem ->
            drawerLayout?.closeDrawers()
            // Reads the config again at selection time. This works only while config and drawer
            // are still non-null.
            val drawerConfig = AppState.config!!.drawer!!
            val actionConfig = drawerConfig.actions[menuItem.itemId]
            val action = ActionItem(actionConfig.type, actionConfig.url)
            ActionHandler.handle(this@MainActivity, action)
            true
        }
    }
    /**
     * Builds the content inside mainBody. rootLayout is added first and customViewContainer
     * second, so the hidden fullscreen container sits above the page when it is made visible.
     */
    fun setupMainLayout() {
        val rootLayout = RelativeLayout(this)
        rootLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        mainBody?.addView(rootLayout)
        customViewContainer = FrameLayout(this)
        customViewContainer?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        customViewContainer?.visibility = View.GONE
        mainBody?.addView(customViewContainer!!)
        if (AppState.config?.appBar?.show ?: false) {
            toolbar = ToolbarFactory.create(this)
            // The toolbar is a fixed 40 dp tall, converted to pixels, and pinned to the top.
            val toolbarLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(40))
            toolbarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            toolbar?.layoutParams = toolbarLayoutParams
            rootLayout.addView(toolbar)
            setSupportActionBar(toolbar)
        }
        if (AppState.config?.bottomTabBar != null) {
            bottomNavigationBar = createBottomBar(this)
            val bottomBarLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            bottomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            bottomNavigationBar?.layoutParams = bottomBarLayoutParams
            rootLayout.addView(bottomNavigationBar)
        }
        // The pager fills the space between the toolbar and the bottom bar when they exist, or
        // reaches the parent's edges when they don't. The BELOW and ABOVE rules anchor by the
        // other views' ids.
        tabPager = createTabPager(this)
        val viewPagerLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        if (toolbar != null)
            viewPagerLayoutParams.addRule(RelativeLayout.BELOW, toolbar!!.id)
        else
            viewPagerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        if (bottomNavigationBar != null)
            viewPagerLayoutParams.addRule(RelativeLayout.ABOVE, bottomNavigationBar!!.id)
        else
            viewPagerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        tabPager?.layoutParams = viewPagerLayoutParams
        rootLayout.addView(tabPager)
    }
    fun enterFullscreen() {
        // Only a portrait screen is turned to landscape; a landscape screen keeps its current
        // setting.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // The two flag bits are saved before being changed, and applyOrientation later restores
        // them from these fields.
        savedForceNotFullscreen = window.attributes.flags and
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
        savedFullscreen = window.attributes.flags and
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
    /**
     * Shows a platform WebView fullscreen view: the web container is hidden, the view goes into
     * customViewContainer, and the callback is kept so back handling can close it.
     */
    fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        enterFullscreen()
        webContainer?.visibility = View.GONE
        customViewContainer?.visibility = View.VISIBLE
        customViewContainer?.addView(view)
        customViewCallback = callback
    }
    fun applyOrientation() {
        // The auto setting leaves rotation free again; every value other than portrait and auto
        // locks landscape.
        if (AppState.config?.base?.orientation == Orientation.portrait)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else if (AppState.config?.base?.orientation == Orientation.auto)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        else
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // FLAG_FULLSCREEN added by enterFullscreen is cleared first; adding a saved value of 0
        // changes nothing, so a flag that was off before fullscreen is not turned on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Each saved value is either 0 or its own flag, so only the flags set before fullscreen
        // are turned on again.
        window.addFlags(savedForceNotFullscreen)
        window.addFlags(savedFullscreen)
    }
    fun initViews() {
        // The drawer, navigation view and header lookups must come before setupMainLayout and
        // setupNavigationDrawer, which read these fields.
        setContentView(R.layout.activity_main)
        drawerLayout = findViewById<DrawerLayout>(R.id.container)
        mainBody = findViewById<FrameLayout>(R.id.main_body)
        navigationView = findViewById<NavigationView>(R.id.drawer)
        headerView = navigationView?.getHeaderView(0)
        appIconView = headerView?.findViewById<ImageView>(R.id.app_icon)
        appNameView = headerView?.findViewById<TextView>(R.id.app_name)
        setupMainLayout()
        setupNavigationDrawer()
        // Start-up order: views first, then AppInitializer, permissions and share setup, then the
        // intro, the app status check, the update check and the ad screen.
        AppInitializer.init(this)
        requestPermissions()
        if (AppState.config?.wechatShare != null)
            receiver = WxShareHelper.registerWxReceiver(this)
        if (AppState.config?.qqShare != null)
            QqShareHelper.initTencent(this)
        showIntro(false)
        checkAppStatus()
        checkForUpdate()
        showAdActivity()
    }
    fun requestPermissions() {
        val perms = arrayOf<String>(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)
        // Push setup runs whether or not the permissions are already held. Missing permissions are
        // requested with code 2001, and the answers reach EasyPermissions through
        // onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this, *perms))
            PushInit.initPush()
        else {
            PushInit.initPush()
            EasyPermissions.requestPermissions(this, "需要权限", 2001, *perms)
        }
    }
    /**
     * Ends fullscreen. The orientation comes back from the config through applyOrientation, not
     * from the value before fullscreen. Both callbacks are cleared, so the back key goes back to
     * normal handling.
     */
    fun exitCustomView() {
        applyOrientation()
        webContainer?.visibility = View.VISIBLE
        customViewContainer?.visibility = View.GONE
        customViewContainer?.removeAllViews()
        customViewCallback = null
        x5CustomViewCallback = null
    }
    fun toggleDrawer() {
        if (AppState.config?.drawer == null || drawerLayout == null)
            return
        // Acts only on the left-edge drawer.
        if (drawerLayout!!.isDrawerOpen(Gravity.LEFT))
            drawerLayout!!.closeDrawer(Gravity.LEFT)
        else if (!drawerLayout!!.isDrawerOpen(Gravity.LEFT))
            drawerLayout!!.openDrawer(Gravity.LEFT)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the share SDK and to the current tab before the request code is
        // checked. A result can therefore reach more than one handler.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareCallback)
        getCurrentTab()?.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            AppState.scanRequestCode -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val result = data.extras?.getString("result")
                    if (result != null) {
                        handleScanResult(result)
                    }
                }
            }
            // 3001 is the request code used by showAdActivity. An ad that returns a linkUrl has
            // that link opened inside the app.
            3001 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val url = data.extras?.getString("linkUrl")
                    if (url != null) {
                        openInApp(url)
                    }
                }
            }
        }
    }
    fun openInApp(url: String) {
        ActionHandler.handle(this, ActionItem(ActionType.openInApp, url))
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Logs the whole config as tab-indented JSON before super.onCreate, so it is written even
        // before any view exists.
        Log.v(AppState.logTag, AppState.configAdapter.indent("\t").toJson(AppState.config))
        super.onCreate(savedInstanceState)
        initViews()
    }
    override fun onDestroy() {
        super.onDestroy()
        if (receiver != null)
            // Matches the registration done in initViews when wechatShare is configured.
            unregisterReceiver(receiver!!)
        // Tab slots may hold nulls. Each web page is detached and emptied before its web view is
        // destroyed.
        for (webPage in AppState.tabs) {
            if (webPage == null)
                continue
            removeFromParent(webPage)
            webPage.removeAllViews()
            webPage.destroyWebView()
        }
    }
    override fun onPause() {
        super.onPause()
        // Every non-null tab's web view is paused with the activity, and onResume resumes them the
        // same way.
        for (webPage in AppState.tabs) {
            webPage?.pauseWebView()
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
    override fun onResume() {
        super.onResume()
        for (webPage in AppState.tabs) {
            webPage?.resumeWebView()
        }
    }
    fun showIntro(force: Boolean) {
        if (AppState.config?.introduction == null)
            return
        // The database read runs off the main thread, and the intro activity is started back on
        // the UI thread.
        doAsync {
            // stays null while the intro has not been shown yet
            val introShowed = AtomicReference<Int?>(null)
            // IntroShowedUpdater is handed the reference to fill. The check below reads whatever
            // it holds once database.use returns, and force shows the intro anyway.
            this@MainActivity.database.use(IntroShowedUpdater(introShowed))
            if (force || introShowed.get() == null) {
                uiThread {
                    val intent = Intent(this@MainActivity, IntroActivity::class.java)
                    this@MainActivity.startActivity(intent)
                }
            }
        }
    }
    fun showAdActivity() {
        if (AppState.config?.adScreen == null) return
        val intent = Intent(this, AdActivity::class.java)
        // The request code 3001 ties the ad's result to the branch in onActivityResult.
        // overridePendingTransition(0, 0) turns off the switch animation.
        startActivityForResult(intent, 3001)
        overridePendingTransition(0, 0)
    }
    fun showCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback) {
        enterFullscreen()
        webContainer?.visibility = View.GONE
        customViewContainer?.visibility = View.VISIBLE
        customViewContainer?.addView(view)
        x5CustomViewCallback = callback
    }
    fun checkAppStatus() {
        if (AppState.cachedIcon == null) return
        // Checks in order: deleted, then disabled, then the service period. Only the first
        // matching message is shown.
        var errorMessage = ""
        if (AppState.cachedIcon!!.deleted)
            errorMessage = "你的应用已被删除"
        else if (AppState.cachedIcon!!.disabled)
            errorMessage = "你的应用已被禁用"
        else {
            // Converted to seconds to compare with product_start_at and product_end_at.
            val currentTimestamp = System.currentTimeMillis() / 1000
            // A product_start_at of 0 counts as no valid service period and is treated as expired.
            // Otherwise the current time must fall inside start to end, with both ends allowed.
            if (AppState.cachedIcon!!.product_start_at != 0L) {
                // With start 1000 and end 2000, a time of 1500 passes. A time of 999 or 2001 sets
                // the expired message.
                if (currentTimestamp < AppState.cachedIcon!!.product_start_at)
                    errorMessage = "你的应用已到期\n请联系开发商更新服务"
                else if (currentTimestamp > AppState.cachedIcon!!.product_end_at)
                    errorMessage = "你的应用已到期\n请联系开发商更新服务"
            } else
                errorMessage = "你的应用已到期\n请联系开发商更新服务"
        }
        // Any message leads to quitting: pressing OK quits, and onCancelled quits when the dialog
        // is dismissed by back or a tap outside.
        if (errorMessage != "")
            alert(errorMessage, "警告") {
                positiveButton(android.R.string.yes) {
                    ActionHandler.handle(this@MainActivity, ActionItem(ActionType.quit))
                }
                onCancelled {
                    ActionHandler.handle(this@MainActivity, ActionItem(ActionType.quit))
                }
            }.show()
    }
    /**
     * keyCode is KEYCODE_UNKNOWN when called from onBackPressed, and the exit path then uses
     * super.onBackPressed. Any other code came from a key event and is passed on to
     * super.onKeyDown. Checks in priority order: an open fullscreen view of either kind, then the
     * quit config, then the current tab's history.
     */
    fun handleBackPress(keyCode: Int, event: KeyEvent?) {
        when {
            // Asks the web engine to hide its fullscreen view instead of leaving the page.
            customViewCallback != null -> customViewCallback!!.onCustomViewHidden()
            x5CustomViewCallback != null -> x5CustomViewCallback!!.onCustomViewHidden()
            // Whenever androidQuit is configured, this branch is taken ahead of tab history, so
            // back never moves a tab back through its pages.
            AppState.config?.androidQuit != null -> {
                if (AppState.config!!.androidQuit!!.method == QuitMode.single_confirm) {
                    // Exit happens only from the dialog's confirm button. The labelled super call
                    // is needed inside the listener lambda so it reaches the activity's own
                    // inherited method.
                    AlertDialog.Builder(this)
                            .setTitle("退出确认")
                            .setMessage("确定要退出${AppState.config!!.base.appName}?")
                            .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                            .setPositiveButton("确定") { dialog, which ->
                                when (keyCode) {
                                    KeyEvent.KEYCODE_UNKNOWN -> super@MainActivity.onBackPressed()
                                    else -> super@MainActivity.onKeyDown(keyCode, event)
                                }
                                dialog.dismiss()
                            }
                            .create().show()
                } else if (AppState.config!!.androidQuit!!.method == QuitMode.double_tap) {
                    val currentTime = System.currentTimeMillis()
                    // Two presses within 2000 ms exit. With a press at 10,000 ms, a second press
                    // at 11,500 exits, while one at 12,500 shows the toast again and becomes the
                    // new first press.
                    if (lastBackPressTime + 2000 > currentTime) {
                        when (keyCode) {
                            KeyEvent.KEYCODE_UNKNOWN -> {
                                super.onBackPressed()
                            }
                            else -> {
                                super.onKeyDown(keyCode, event)
                            }
                        }
                        // Resetting to 0 means the next back press counts as a first press again.
                        lastBackPressTime = 0
                    } else {
                        val toast = Toast.makeText(this, "再点击一次返回退出", Toast.LENGTH_SHORT)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                        lastBackPressTime = currentTime
                    }
                } else {
                    // Any other quit method exits at once.
                    when (keyCode) {
                        KeyEvent.KEYCODE_UNKNOWN -> {
                            super.onBackPressed()
                        }
                        else -> {
                            super.onKeyDown(keyCode, event)
                        }
                    }
                }
            }
            else -> {
                val tab = getCurrentTab()
                if (tab == null) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_UNKNOWN -> {
                            super.onBackPressed()
                        }
                        else -> {
                            super.onKeyDown(keyCode, event)
                        }
                    }
                } else {
                    // A tab with history steps back one page; only a tab with no history lets the
                    // back key leave the activity.
                    if (tab.canGoBack()) {
                        tab.goBack()
                    } else {
                        when (keyCode) {
                            KeyEvent.KEYCODE_UNKNOWN -> {
                                super.onBackPressed()
                            }
                            else -> {
                                super.onKeyDown(keyCode, event)
                            }
                        }
                    }
                }
            }
        }
    }
    override fun onBackPressed() {
        // The null event and KEYCODE_UNKNOWN mark the call as coming from the system back action,
        // not a key event.
        handleBackPress(KeyEvent.KEYCODE_UNKNOWN, null)
    }
}
