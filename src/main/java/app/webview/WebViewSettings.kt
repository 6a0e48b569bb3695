/*
 * Mutable holder of web view options, each preset to a default value. The class has no behaviour
 * of its own, so each option takes effect only where other code reads it.
 */
package app.webview

class WebViewSettings {

    var allowFileAccess: Boolean = false

    var allowContentAccess: Boolean = false

    var builtInZoom: Boolean = false

    var displayZoomControls: Boolean = false

    var mediaAutoplay: Boolean = false

    /**
     * mixedContentMode, pluginState and cookiePolicy are strings, so their accepted values are
     * decided by the code that reads them.
     */
    var mixedContentMode: String = "MIXED_CONTENT_ALWAYS_ALLOW"

    // 是否允许JavaScript运行,默认true
    var javaScriptEnabled: Boolean = true

    var domStorageEnabled: Boolean = true

    var useWideViewPort: Boolean = true

    var textZoom: Int = 100

    var loadImages: Boolean = true

    var saveFormData: Boolean = true

    var javaScriptCanOpenWindows: Boolean = true

    var supportMultipleWindows: Boolean = true

    var geolocationEnabled: Boolean = true

    var pluginState: String = "on"

    var cookiePolicy: String = "normal"

    // 是否允许通过Intent打开自定义Scheme,默认true
    var allowCustomScheme: Boolean = true

    var addUaInfo: String = ""

    var clearCache: Boolean = false

    var safeBrowsingEnabled: Boolean = true

    var mediaPlaybackRequiresUserGesture: Boolean = false

    var databaseEnabled: Boolean = true

    var supportZoom: Boolean = true

    var transparentBackground: Boolean = true

}
