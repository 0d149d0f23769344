/*
 * WebChromeClient for checkout that swallows page console output and serves popup windows. A
 * window request gets a WebView from popupFactory and hands it back through the WebViewTransport.
 * Closing a window passes it to onPopupClosed.
 */
package com.miratra.mdm.ui.components.checkout

import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.miratra.mdm.utils.log.Log

internal class HardenedCheckoutChromeClient(
    private val logTag: String,
    private val onPopupClosed: (WebView) -> Unit
) : WebChromeClient() {
    /**
     * Must be set before a page opens a window; while null, every popup request is refused.
     */
    var popupFactory: (() -> WebView?)? = null

    // Page console output is consumed and never forwarded to the log.
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean = true

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // Returning false without sending the message tells WebView that no window was created.
        val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false
        val popup = popupFactory?.invoke()
        if (popup == null) {
            Log.w(logTag, "popup_create_failed")
            return false
        }
        Log.d(logTag, "popup_open dialog=$isDialog gesture=$isUserGesture")
        transport.webView = popup
        // Sending the message makes WebView load the popup content into the supplied view.
        resultMsg.sendToTarget()
        return true
    }

    override fun onCloseWindow(window: WebView?) {
        if (window == null) return
        Log.d(logTag, "popup_close")
        onPopupClosed(window)
    }
}
