/*
 * Turns a long press on the YPWebView into a call to its onLongClick callback, using the view's
 * hit test result to find the pressed element. The callback gets a link URL as its first argument
 * and an image URL as its second, with null for whichever one the element lacks.
 */
package com.obrevan.ypwebview

import android.os.Handler
import android.view.View
import android.webkit.WebView

class LongClickListenerImpl(private val webView: YPWebView) : View.OnLongClickListener {


    override fun onLongClick(view: View?): Boolean {
        val result = webView.hitTestResult;
        when (result.type) {
            //获取图片路径
            WebView.HitTestResult.IMAGE_TYPE -> {
                webView.onLongClick?.let {
                    val data = result.extra
                    it(null, data)
                }
            }

            //处理长按事件需要的数据
            WebView.HitTestResult.SRC_ANCHOR_TYPE -> {
                webView.onLongClick?.let {
                    val data = result.extra
                    it(data, null)
                }

            }

            WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                val data = result.extra
                val handler = Handler()
                val msg = handler.obtainMessage()
                //拿到链接url
                webView.requestFocusNodeHref(msg)
                // For an image inside a link, extra holds the image source, and the link href is
                // read from the message data under the key url.
                val infoUrl = msg.data.getString("url")
                webView.onLongClick?.let {
                    it(infoUrl, data)
                }
            }
            else -> {
                // Any other hit type returns false, so the long press is not consumed and default
                // handling can run.
                return false
            }
        }
        return true
    }


}
