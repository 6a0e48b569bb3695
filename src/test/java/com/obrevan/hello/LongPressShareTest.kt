/*
 * Tests the long-press menu on web content and the share dialog, with images served from a local
 * HTTP server and QQ shares recorded by a Robolectric shadow. press() sets a hit-test result on
 * the tab's web view, fires its long-click listener and returns the bottom sheet's list, whose
 * labels the tests compare and tap. share() opens the share dialog through ActionHandler and taps
 * an entry by its label. WeChat requests are caught by a proxy installed as AppState.wxApi. Saved
 * files, the clipboard, toasts, broadcasts and started intents are read from Android shadows.
 */
package com.obrevan.hello

import android.app.Activity
import android.content.*
import android.graphics.*
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView.HitTestResult.*
import android.widget.*
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.action.*
import cn.obrevan.app.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.obrevan.hello.TestSupport.idle
import com.obrevan.hello.TestSupport.waitUntil
import com.obrevan.hello.WebPages.startWith
import com.obrevan.hello.WebPages.started
import com.obrevan.hello.WebPages.tab
import com.obrevan.hello.WebPages.web
import com.sun.net.httpserver.HttpServer
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import java.io.*
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*

/** Stands in for QQ (a device app): keeps each bundle the share hands over. */
@Implements(Tencent::class)
class RecordingQq {
    // Returns 0 and records the bundle with its target instead of sharing.
    @Implementation
    fun shareToQQ(activity: Activity, params: Bundle, listener: IUiListener?): Int = 0.also { shared += "qq" to params }

    @Implementation
    fun shareToQzone(activity: Activity, params: Bundle, listener: IUiListener?) { shared += "qzone" to params }

    // Lives in the companion object and so outlives each test; the test that reads it clears it
    // first.
    companion object { val shared = mutableListOf<Pair<String, Bundle>>() }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RecordingWebView::class, RecordingQq::class], instrumentedPackages = ["com.tencent.tauth"])
class LongPressShareTest {
    /**
     * The full menu in display order. Other tests take subsets by index, expecting a disabled item
     * to drop out and the rest to keep their order.
     */
    private val menu = listOf("在浏览器中打开", "复制网址", "保存到相册", "复制图片地址", "查看大图", "识别二维码")
    private val link = "http://a.example/next"
    /**
     * Each pixel comes from a Random seeded by its position, so the image is the same on every run
     * and compresses poorly.
     */
    private val noise = image(200) { x, y -> Random(x * 200 + y).nextInt() }
    private val qr = "https://qr.example/page"
    /**
     * Port 0 lets the system pick a free port. Each path maps to PNG bytes encoded in advance.
     */
    private val images = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The QR matrix is drawn as black and white pixels, so decoding qr.png should give back
        // qr.
        val files = mapOf("/plain.png" to png(solid(40, 30)), "/noise.png" to png(noise), "/qr.png" to png(QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 200, 200).let { m -> image(200) { x, y -> if (m[x, y]) Color.BLACK else Color.WHITE } }))
        createContext("/") { ex ->
            val body = files.getValue(ex.requestURI.path)
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.write(body); ex.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${images.address.port}"
    private val plain = "$base/plain.png"

    @After
    fun stop() = images.stop(0)

    private fun solid(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
    /**
     * PNG is lossless, so the quality value has no effect on the bytes.
     */
    private fun png(b: Bitmap) = ByteArrayOutputStream().also { b.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    private fun image(side: Int, color: (Int, Int) -> Int) = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until side) for (y in 0 until side) setPixel(x, y, color(x, y))
    }

    /** A long press where the engine's hit test found [type] at [extra] (a linked image's href in [href]). */
    private fun press(type: Int, extra: String, href: String? = null): ListView? {
        // The href is set on RecordingWebView before the press, and the dialog record is reset so
        // getLatestDialog can only return this press's sheet.
        RecordingWebView.href = href
        ShadowDialog.reset()
        val web = tab().web()
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra))
        // The listener must consume the press for every known hit type and pass it on for
        // UNKNOWN_TYPE.
        assertEquals(type != UNKNOWN_TYPE, shadowOf(web).onLongClickListener.onLongClick(web))
        idle()
        // Null when no dialog appeared, as for an unknown hit or when longClick is null.
        return ShadowDialog.getLatestDialog()?.findViewById(R.id.sheet_list)
    }

    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * Labels are read by asking the adapter for each row, so every row must be a TextView.
     */
    private fun ListView.items() = (0 until adapter.count).map { (adapter.getView(it, null, this) as TextView).text.toString() }
    /**
     * Clicks the row with that label, then runs pending main-looper work so the item's action
     * completes.
     */
    private fun ListView.tap(label: String) = performItemClick(this, items().indexOf(label), 0).also { idle() }
    /**
     * The URL is stored as the clip item's uri, so it is read back from there.
     */
    private fun clip() = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).uri.toString()

    @Test
    fun longPressOnLinkedImageOffersAllItemsAndOpensTheLink() {
        val main = startWith("""{"longClick":{}}""", false).get()
        val sheet = press(SRC_IMAGE_ANCHOR_TYPE, plain, link)!!
        assertEquals(menu, sheet.items())
        sheet.tap("在浏览器中打开")
        assertFalse(dialog().isShowing)
        assertEquals(Intent.ACTION_VIEW to link, main.started()!!.run { action to dataString })
    }

    @Test
    fun menuHoldsTheItemsLongClickEnablesOnBothEngines() {
        for (x5 in listOf(true, false)) {
            // linkCopyUrl false drops menu[1] and imageViewBig false drops menu[4], so each hit
            // type keeps only its remaining items.
            startWith("""{"longClick":{"linkCopyUrl":false,"imageViewBig":false}}""", x5)
            assertEquals(listOf(menu[0]), press(SRC_ANCHOR_TYPE, link)!!.items())
            assertEquals(listOf(menu[2], menu[3], menu[5]), press(IMAGE_TYPE, plain)!!.items())
            assertEquals(listOf(menu[0], menu[2], menu[3], menu[5]), press(SRC_IMAGE_ANCHOR_TYPE, plain, link)!!.items())
            dialog().findViewById<View>(R.id.sheet_cancel).performClick()
            assertFalse(dialog().isShowing)
            startWith("""{"longClick":{}}""", x5)
            // An unknown hit shows no sheet, and longClick null shows none even for a link.
            assertEquals(null, press(UNKNOWN_TYPE, link))
            startWith("""{"longClick":null}""", x5)
            assertEquals(null, press(SRC_ANCHOR_TYPE, link))
        }
    }

    @Test
    fun copyItemsPutTheUrlOnTheClipboard() {
        startWith("""{"longClick":{}}""", true)
        press(SRC_ANCHOR_TYPE, link)!!.tap("复制网址")
        assertEquals(link to "链接已复制到剪贴板", clip() to ShadowToast.getTextOfLatestToast())
        press(IMAGE_TYPE, plain)!!.tap("复制图片地址")
        assertEquals(plain, clip())
    }

    @Test
    fun saveToGalleryWritesTheFetchedImageAndTellsTheGallery() {
        startWith("""{"longClick":{}}""", false)
        // The app's album folder under public Pictures; after one save it must hold exactly one
        // file.
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "疯狂挖客")
        press(IMAGE_TYPE, plain)!!.tap("保存到相册")
        // The save completes asynchronously, so the test polls until both the file and the success
        // toast appear.
        assertTrue(waitUntil { dir.listFiles()?.size == 1 && ShadowToast.getTextOfLatestToast() == "图片已成功保存到相册" })
        val saved = dir.listFiles()!!.single()
        val image = saved.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(40 to 30, image.width to image.height)
        val told = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        // The scan broadcast must carry the saved file's path so the gallery picks it up.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE to saved.path, told.action to told.data!!.path)
    }

    @Test
    fun viewBigShowsTheImageAndQrCodeIsRecognisedOrToasted() {
        startWith("""{"longClick":{}}""", false)
        press(IMAGE_TYPE, plain)!!.tap("查看大图")
        // The large image is the first child of the dialog content's root and gets a drawable once
        // the image loads.
        val shown = dialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertTrue(waitUntil { dialog().isShowing && (shown.getChildAt(0) as ImageView).drawable != null })
        press(IMAGE_TYPE, "$base/qr.png")!!.tap("识别二维码")
        // A decoded code is loaded in the tab as a URL.
        assertTrue(waitUntil { shadowOf(tab().web()).lastLoadedUrl == qr })
        press(IMAGE_TYPE, plain)!!.tap("识别二维码")
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "无法识别出二维码" })
    }

    /** Opens the share dialog as the share action does; with [label] taps that entry. */
    private fun share(main: MainActivity, label: String? = null): List<String> {
        ShadowDialog.reset()
        // Starts from a reset dialog record, so getLatestDialog returns this share sheet.
        ActionHandler.handle(main, ActionItem(ActionType.share))
        idle()
        val list = dialog().findViewById<RecyclerView>(R.id.share_list)
        assertEquals(4, (list.layoutManager as GridLayoutManager).spanCount)
        val entries = (0 until list.childCount).map { list.getChildAt(it) }
        val labels = entries.map { it.findViewById<TextView>(R.id.share_type_name).text.toString() }
        label?.let { entries[labels.indexOf(it)].findViewById<View>(R.id.share_icon).performClick(); idle() }
        return labels
    }

    @Test
    fun shareActionListsTheConfiguredEntries() {
        val main = startWith("{}", false).get()
        // Without WeChat or QQ settings only three general entries show, and each share setting
        // adds its pair in front.
        assertEquals(listOf("浏览器打开", "复制链接", "更多"), share(main))
        dialog().findViewById<View>(R.id.share_button).performClick()
        assertFalse(dialog().isShowing)
        assertEquals(listOf("微信", "朋友圈", "浏览器打开", "复制链接", "更多"), share(startWith("""{"wechatShare":{"stub":"x"}}""", false).get()))
        assertEquals(listOf("QQ", "QQ空间", "浏览器打开", "复制链接", "更多"), share(startWith("""{"qqShare":{"stub":"x"}}""", false).get()))
    }

    @Test
    fun eachShareEntryActsOnTheCurrentPage() {
        val main = startWith("""{"wechatShare":{"stub":"x"},"qqShare":{"stub":"x"}}""", false).get()
        // The app icon points at the noisy PNG, which becomes the WeChat thumbnail and the QQ
        // image URL.
        AppState.config = AppState.config!!.copy(base = AppState.config!!.base.copy(appIcon = "$base/noise.png"))
        RecordingWebView.pageTitle = "Shop"
        RecordingQq.shared.clear()
        val page = "http://www.shop.example/"
        val sent = mutableListOf<SendMessageToWX.Req>()
        // Stands in for IWXAPI: sendReq requests are collected, methods returning boolean answer
        // true and the rest return null.
        AppState.wxApi = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") sent += args[0] as SendMessageToWX.Req
            if (m.returnType == Boolean::class.javaPrimitiveType) true else null
        } as IWXAPI
        share(main, "微信"); share(main, "朋友圈")
        // The requests arrive asynchronously, so the test waits until both are in.
        assertTrue(waitUntil { sent.size == 2 })
        assertEquals(listOf(SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline), sent.map { it.scene })
        for (req in sent) {
            assertEquals("Shop" to page, req.message.title to (req.message.mediaObject as WXWebpageObject).webpageUrl)
            // The thumbnail must be non-empty and at most 32,000 bytes, the same limit
            // compressToLimit is tested with below.
            assertTrue(req.message.thumbData.size in 1..32_000)
        }
        share(main, "QQ"); share(main, "QQ空间")
        // Two recorded bundles in order: QQ first, then Qzone.
        val (qq, qzone) = RecordingQq.shared.map { it.second }
        assertEquals(listOf("Shop", page, "$base/noise.png"), listOf(qq.getString("title"), qq.getString("targetUrl"), qq.getString("imageUrl")))
        assertEquals(listOf("$base/noise.png"), qzone.getStringArrayList("imageUrl"))
        share(main, "浏览器打开")
        assertEquals(page, main.started()!!.dataString)
        share(main, "复制链接")
        assertEquals(page to "已复制到剪贴板", clip() to ShadowToast.getTextOfLatestToast())
        share(main, "更多")
        // More starts a chooser whose EXTRA_INTENT is a send intent with the page as text and the
        // title as subject.
        val chooser = main.started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, page, "Shop"), listOf(chooser.action, chooser.getStringExtra(Intent.EXTRA_TEXT), chooser.getStringExtra(Intent.EXTRA_SUBJECT)))
    }

    @Test
    fun compressToLimitKeepsSmallPngAndStepsJpegQualityDown() {
        // A 10x10 solid image stays far under 32,000 bytes as PNG, so the result must start with
        // the PNG signature: byte 0x89, then the letters PNG.
        val small = ImageUtils.compressToLimit(solid(10, 10), 32_000)
        assertEquals(0x89.toByte() to "PNG", small[0] to String(small, 1, 3))
        val jpeg50 = ByteArrayOutputStream().also { noise.compress(Bitmap.CompressFormat.JPEG, 50, it) }.toByteArray()
        // The limit equals the size of the noise image as a quality-50 JPEG, and the result must
        // match those bytes exactly. So every quality tried above 50 must be too large, and 50
        // must be one of the steps.
        assertArrayEquals(jpeg50, ImageUtils.compressToLimit(noise, jpeg50.size))
    }
}
