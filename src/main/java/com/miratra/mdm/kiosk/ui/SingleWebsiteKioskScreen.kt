package com.miratra.mdm.kiosk.ui

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.miratra.mdm.R
import com.miratra.mdm.ui.components.WebViewUnavailableNotice
import com.miratra.mdm.utils.WebViewProviderLocator

/**
 * Restricted WebView used when kiosk mode is configured to pin a single URL.
 *
 * - JavaScript enabled; navigation outside the configured host is handled by
 *   [AllowlistedHostWebViewClient].
 * - File access and JavaScript popups are disabled.
 * - Zoom controls are disabled.
 * - Downloads are ignored.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun SingleWebsiteKioskScreen(url: String) {
    // Null when the configured URL cannot be pinned. That case is handled only after the WebView
    // check, so the WebView notice takes priority over the invalid-URL message.
    val allowedHost = SingleWebsiteKioskPolicy.allowedHostOrNull(url)
    // Show a notice instead of the WebView when no usable WebView provider is available.
    val context = LocalContext.current
    if (!WebViewProviderLocator.isWebViewUsable(context)) {
        WebViewUnavailableNotice()
        return
    }
    if (allowedHost == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                "כתובת האתר אינה תקינה. נדרשת כתובת https מלאה.",
                modifier = Modifier.padding(24.dp),
                style = MaterialTheme.typography.bodyLarge
            )
        }
        return
    }

    // These survive recomposition but are reset if the screen leaves composition, along with the
    // WebView.
    var webView by remember { mutableStateOf<WebView?>(null) }
    var canGoBack by remember { mutableStateOf(false) }
    var pageLoaded by remember { mutableStateOf(false) }
    // Non-null once a load fails or is redirected off the allowed host; an
    // explanation with a retry action is shown in place of the page.
    var failure by remember { mutableStateOf<SiteFailure?>(null) }

    // Disabled while the failure panel is up, so Back cannot navigate the hidden WebView behind
    // it.
    BackHandler(enabled = canGoBack && failure == null) {
        webView?.goBack()
    }

    // Stops and destroys the WebView when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            webView?.stopLoading()
            webView?.destroy()
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // DOM storage is on so pinned sites that rely on localStorage still work. File
                    // and content access stay off so the page cannot read device files.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.allowFileAccess = false
                    settings.allowContentAccess = false
                    settings.allowFileAccessFromFileURLs = false
                    settings.allowUniversalAccessFromFileURLs = false
                    settings.javaScriptCanOpenWindowsAutomatically = false
                    settings.setSupportMultipleWindows(false)
                    settings.builtInZoomControls = false
                    settings.displayZoomControls = false
                    // No file downloads in kiosk.
                    setDownloadListener { _, _, _, _, _ -> }
                    // pageLoaded separates the first load from later clicks. An off-host hop
                    // before any page finished becomes a Redirect failure, and after that it only
                    // shows a toast.
                    webViewClient = AllowlistedHostWebViewClient(
                        allowedHost,
                        onBlockedHost = { host ->
                            if (pageLoaded) {
                                // Ignore clicks to other domains; the page stays pinned.
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.kiosk_single_website_blocked_link),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                // The load was redirected off the configured host before it ever
                                // finished: treat it as a failure rather than leave a blank page.
                                failure = SiteFailure.Redirect(host)
                            }
                        },
                        onPageStarted = { failure = null },
                        onLoadFailed = { failure = SiteFailure.Network },
                        onPageFinished = { view ->
                            // A load can report errors and still call onPageFinished;
                            // never let it overwrite a recorded failure, or the now-blank
                            // pinned page would present a false success state.
                            if (failure == null) pageLoaded = true
                            canGoBack = view.canGoBack()
                        }
                    )
                    // The factory runs once per composition entry, so the initial load and the
                    // stored reference happen once. Later recompositions reuse this instance.
                    loadUrl(url)
                    // This stays null until the factory runs, which is why Back and Retry use safe
                    // calls.
                    webView = this
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        // This is drawn after the AndroidView in the same Box, so it stacks above and covers the
        // WebView. Retry clears the failure first, so the panel disappears as the reload starts.
        failure?.let { current ->
            SiteFailurePanel(failure = current, onRetry = {
                failure = null
                webView?.loadUrl(url)
            })
        }
    }
}

@Composable
private fun SiteFailurePanel(failure: SiteFailure, onRetry: () -> Unit) {
    // The opaque background hides whatever blank or partial page the WebView is still showing
    // underneath.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                stringResource(R.string.kiosk_single_website_error_title),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(Modifier.height(8.dp))
            // This is an expression with no else branch, so every SiteFailure subtype must be
            // listed here. Adding a new kind without a branch stops compilation.
            val reason = when (failure) {
                is SiteFailure.Redirect -> stringResource(R.string.kiosk_single_website_error_redirect, failure.host)
                SiteFailure.Network -> stringResource(R.string.kiosk_single_website_error_network)
            }
            Text(reason, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(16.dp))
            Button(onClick = onRetry) {
                Text(stringResource(R.string.kiosk_single_website_retry))
            }
        }
    }
}
