package com.miratra.mdm.kiosk.ui

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps the single-website kiosk's WebView on [allowedHost] and its subdomains (see
 * [SingleWebsiteKioskPolicy.isAllowed]).
 *
 * - A navigation anywhere else is cancelled and reported through onBlockedHost with its host.
 * - A failed or HTTP-error load of the main frame is reported through onLoadFailed; failures of
 *   sub-resources (images, scripts) are ignored.
 * - onPageStarted and onPageFinished mirror the WebView's page callbacks.
 */
internal class AllowlistedHostWebViewClient(
    private val allowedHost: String,
    private val onBlockedHost: (String) -> Unit,
    onPageStarted: () -> Unit,
    private val onLoadFailed: () -> Unit,
    onPageFinished: (WebView) -> Unit,
) : WebViewClient() {

    private val pageStarted = onPageStarted
    private val pageFinished = onPageFinished

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        blocks(request.url)

    /** Only called before API 24, which has no WebResourceRequest overload. */
    @Deprecated("Replaced by the WebResourceRequest overload from API 24")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        blocks(Uri.parse(url))

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        pageStarted()
    }

    override fun onPageFinished(view: WebView, url: String?) {
        pageFinished(view)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) onLoadFailed()
    }

    /**
     * Only called before API 23: this class overrides the newer overload without calling super,
     * and that super is what forwards main-frame errors here.
     */
    @Deprecated("Replaced by the WebResourceRequest overload from API 23")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        onLoadFailed()
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        if (request.isForMainFrame) onLoadFailed()
    }

    /** True (navigation cancelled) when [uri] leaves the allowed host. */
    private fun blocks(uri: Uri): Boolean {
        if (SingleWebsiteKioskPolicy.isAllowed(uri, allowedHost)) return false
        onBlockedHost(uri.host.orEmpty())
        return true
    }
}
