/*
 * Gatekeeper WebViewClient for checkout pages that checks each main-frame navigation against a
 * CheckoutUrlPolicy. Provider returns go to onReturn, and disallowed targets are cancelled and
 * sent to onBlocked. Page start and finish drive onLoadingChanged, except for blank documents.
 * Connectivity failures of POSTs to provider hosts call onProviderUnreachable. Other main-frame
 * errors and every SSL error call onLoadFailed.
 */
package com.miratra.mdm.ui.components.checkout

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.miratra.mdm.utils.log.Log

internal class HardenedCheckoutWebViewClient(
    private val policy: CheckoutUrlPolicy,
    private val logTag: String,
    private val onLoadingChanged: (Boolean) -> Unit,
    private val onReturn: (CheckoutReturnOutcome) -> Unit,
    private val onBlocked: () -> Unit,
    private val onLoadFailed: () -> Unit,
    private val onProviderUnreachable: () -> Unit
) : WebViewClient() {
    /**
     * Sub-frame navigations pass without policy checks. A null request falls into the main-frame
     * path because its isForMainFrame is null, not false.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val target = request?.url?.toString()
        if (request?.isForMainFrame == false) {
            Log.d(logTag, "override mainFrame=false allowed=true target=${safeLogTarget(target)}")
            return false
        }
        return handleMainFrameNavigation(target, "override")
    }

    /**
     * This overload carries no frame information, so every URL here is treated as a main-frame
     * navigation.
     */
    @Deprecated("Used on Android versions that route navigation through the string overload.")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return handleMainFrameNavigation(url, "legacy_override")
    }

    /**
     * Returns true to cancel. Blank documents pass first. Next, a provider return is reported and
     * allowed to load. Only after that is the allow policy consulted. A null target is neither a
     * return nor allowed, so it is blocked.
     */
    private fun handleMainFrameNavigation(target: String?, source: String): Boolean {
        if (target != null && isBlankDocument(target)) {
            Log.d(logTag, "override source=$source blank_document")
            return false
        }
        val result = target?.let(policy::returnOutcome)
        if (result != null) {
            Log.d(logTag, "provider_return source=$source outcome=$result")
            onReturn(result)
            return false
        }

        // isKnownNavigationHost only feeds the log line; the decision rests on allowed alone.
        val allowed = target?.let(policy::isAllowedSubsequentNavigation) == true
        val known = target?.let(policy::isKnownNavigationHost) == true
        Log.d(
            logTag,
            "override source=$source allowed=$allowed known=$known target=${safeLogTarget(target)}"
        )
        if (!allowed) {
            Log.w(logTag, "navigation_blocked source=$source target=${safeLogTarget(target)}")
            onBlocked()
        }
        return !allowed
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Log.d(logTag, "page_start target=${safeLogTarget(url)}")
        // Blank documents leave the loading state untouched in both page start and page finish.
        if (url != null && isBlankDocument(url)) return
        onLoadingChanged(true)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        Log.d(logTag, "page_finish target=${safeLogTarget(url)}")
        if (url != null && isBlankDocument(url)) return
        onLoadingChanged(false)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // A POST to a provider host that fails with ERROR_TIMEOUT calls onProviderUnreachable,
        // even for a main-frame load. The same error on a main-frame GET calls onLoadFailed.
        // Sub-frame errors that are not provider submissions are only logged.
        val isMainFrame = request?.isForMainFrame == true
        val method = request?.method?.uppercase()
        val target = request?.url?.toString()
        val providerSubmission = method == "POST" &&
            request?.url?.toString()?.let(policy::isPaymentProviderHost) == true
        Log.w(
            logTag,
            "resource_error mainFrame=$isMainFrame method=$method code=${error?.errorCode} " +
                "description=${safeErrorDescription(error)} target=${safeLogTarget(target)}"
        )
        if (providerSubmission && error?.errorCode in CONNECTIVITY_ERROR_CODES) {
            Log.w(logTag, "provider_submission_unreachable code=${error?.errorCode}")
            onProviderUnreachable()
        } else if (isMainFrame) {
            onLoadFailed()
        }
    }

    /**
     * Only logs; HTTP error statuses never trigger a callback.
     */
    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        Log.w(
            logTag,
            "http_error mainFrame=${request?.isForMainFrame} status=${errorResponse?.statusCode} " +
                "target=${safeLogTarget(request?.url?.toString())}"
        )
    }

    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?
    ) {
        Log.e(logTag, "ssl_error primary=${error?.primaryError} target=${safeLogTarget(error?.url)}")
        // Cancelling rejects the certificate and stops the load, and the failure is then reported
        // as a load error.
        handler?.cancel()
        onLoadFailed()
    }

    private companion object {
        /**
         * These codes mean the provider is unreachable rather than a generic load failure. They
         * are checked only for POSTs to provider hosts.
         */
        private val CONNECTIVITY_ERROR_CODES = setOf(
            WebViewClient.ERROR_HOST_LOOKUP,
            WebViewClient.ERROR_CONNECT,
            WebViewClient.ERROR_TIMEOUT,
            WebViewClient.ERROR_IO,
            WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
        )
    }
}
