/*
 * Shows a bottom popup listing long-press actions for a link or image and carries out the one
 * tapped. onCreate binds actionArray to the list through ActionItemAdapter and wires the cancel
 * button. A row tap picks the item at the same position and hands it to performAction.
 * performAction closes the sheet first, then branches on itemType: a clipboard copy, opening
 * through ActionHandler, an image viewer, or a Glide bitmap load for QR decoding or saving. The
 * Glide branches finish asynchronously, after the sheet has already been dismissed.
 */
package app.action

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import cn.obrevan.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.obrevan.hello.ActionItem
import com.obrevan.hello.MainActivity
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * actionArray is both the adapter's data and the lookup for tapped rows, so its order decides what
 * each row does.
 */
class ActionSheetView(context: Context, val actionArray: Array<LongClickActionItem>) : BottomPopupView(context) {
    /**
     * Both views stay null until onCreate finds them in the inflated layout.
     */
    var listView: ListView? = null
    var cancelButton: Button? = null

    override fun getImplLayoutId(): Int = R.layout.bottomsheet_list_view

    override fun onCreate() {
        super.onCreate()

        val adapter = ActionItemAdapter(context, R.layout.bottomsheet_list_view_item, actionArray)
        listView = findViewById(R.id.sheet_list)
        listView?.adapter = adapter
        listView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                // The adapter was built from actionArray, so the list position indexes the same
                // entry the row displays.
                val item = actionArray[position]
                performAction(item)
            }
        }

        cancelButton = findViewById(R.id.sheet_cancel)
        cancelButton?.onClick {
            dismiss()
        }
    }

    private fun performAction(item: LongClickActionItem) {
        // The sheet is dismissed before the chosen branch runs, so every action, including ones
        // that finish later, happens after it has started closing.
        dismiss()

        when (item.itemType) {
            LongClickAction.linkCopyUrl -> {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // linkUrl is parsed into a raw URI clip; the "Label" string is only the clip's
                // description, and the toast is centered on screen.
                val clip = ClipData.newRawUri("Label", Uri.parse(item.linkUrl))
                clipboard.setPrimaryClip(clip)
                val toast = Toast.makeText(context, "链接已复制到剪贴板", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            LongClickAction.linkOpenInBrowser -> {
                // ActionHandler.handle is called only when the context is an Activity; from any
                // other context this choice has no effect.
                if (context is Activity) {
                    ActionHandler.handle(context, ActionItem(ActionType.openInBrowser, item.linkUrl))
                }
            }
            LongClickAction.imageRecognizeQrCode -> {
                Glide
                    .with(context)
                    .asBitmap()
                    .load(item.imageUrl)
                    .into(object: CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // Decoding runs directly in the Glide callback; a null result means no
                            // QR code was found in the bitmap.
                            val result = QRCodeDecoder.syncDecodeQRCode(resource)
                            // The hand-off and the toast are posted to the main thread before they
                            // touch the UI.
                            context.runOnUiThread {
                                if (result != null) {
                                    // Only MainActivity receives a decoded result; in any other
                                    // activity a successful decode is dropped without feedback.
                                    if (context is MainActivity) {
                                        (context as MainActivity).handleScanResult(result)
                                    }
                                } else {
                                    val toast = Toast.makeText(context, "无法识别出二维码", Toast.LENGTH_SHORT)
                                    toast.setGravity(Gravity.CENTER, 0, 0)
                                    toast.show()
                                }
                            }
                        }

                        // Nothing keeps the bitmap after onResourceReady, so there is nothing to
                        // release when the load is cleared.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            }
            LongClickAction.imageViewBig -> {
                val viewer = XPopup.Builder(context)
                // A bare ImageView is passed as the viewer's source view; ankoView adds it to this
                // closing sheet, so it is never shown.
                val imageView = ankoView({ context -> ImageView(context) }, 0,  { })
                // The viewer loads imageUrl itself through ImageLoader; imageView serves only as
                // its source view.
                viewer.asImageViewer(imageView, item.imageUrl, ImageLoader()).show()
            }
            LongClickAction.imageCopyUrl -> {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newRawUri("Label", Uri.parse(item.imageUrl))
                clipboard.setPrimaryClip(clip)
                val toast = Toast.makeText(context, "链接已复制到剪贴板", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            LongClickAction.imageStore -> {
                Glide
                    .with(context)
                    .asBitmap()
                    .load(item.imageUrl)
                    .into(object: CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The loaded bitmap goes straight to ImageUtils.saveToGallery; a
                            // failed load never reaches this point, so nothing is saved and no
                            // message appears.
                            ImageUtils.saveToGallery(context, resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            }
            else -> {
            }
        }
    }
}
