/*
 * Shows a full-screen dialog that loads a checkout page in a WebView, either by GET or by form
 * POST, and shows an error card when the load cannot go ahead. The dialog keeps per-attempt state
 * keyed by loadKey. Its AndroidView factory builds a base WebView with locked-down settings,
 * attaches one shared page client and one shared chrome client, and stacks popup WebViews on top
 * of it. Back presses close the top popup first. While the dialog is shown, the window is marked
 * FLAG_SECURE, and all WebViews are torn down on dispose. Helpers rewrite the user agent, encode
 * form bodies, and shorten URLs and error text for logging.
 */
package com.miratra.mdm.ui.components.checkout

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.SecondaryButton
import com.miratra.mdm.utils.WebViewProviderLocator
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Upper bound on the string safeLogTarget returns, counting host and path together.
 */
private const val FRAGMENT_DEEP_LINK_LOG_LIMIT = 180

private val digitRunRegex = Regex("""\d(?:[\s-]?\d){5,}""")

/**
 * Callers start a new attempt by passing a new loadKey. The remembered state, the WebView factory
 * and the teardown effect all restart with it. Passing a null load, or running on a device whose
 * WebView provider is unusable, shows an error instead of a page. onOutcome is handed straight to
 * the page client as its return callback.
 */
@Composable
internal fun HardenedCheckoutDialog(
    load: CheckoutLoad?,
    policy: CheckoutUrlPolicy,
    strings: CheckoutStrings,
    logTag: String,
    loadKey: Any,
    onClose: () -> Unit,
    onShowHandoff: (() -> Unit)? = null,
    onOutcome: (CheckoutReturnOutcome) -> Unit = {}
) {
    // Attempt-scoped state, keyed by loadKey: a new attempt also gets a new WebView,
    // spinner and error.
    val webViewRef = remember(loadKey) { mutableStateOf<WebView?>(null) }
    // A plain list rather than Compose state, so changing it never triggers recomposition.
    // Insertion order is stacking order, so the last element is the topmost popup.
    val popupWebViews = remember(loadKey) { mutableListOf<WebView>() }
    val isLoading = remember(loadKey) { mutableStateOf(true) }
    // Holds a string resource id, and null means no error. Any non-null value hides the spinner
    // and covers the WebView with the error card.
    val loadError = remember(loadKey) { mutableStateOf<Int?>(null) }

    // Block screenshots of the payment screen while shown, restoring the previous
    // window state on dispose.
    val context = LocalContext.current
    // This is null when the context chain has no Activity, and then the FLAG_SECURE effect below
    // does nothing.
    val activity = remember(context) { context.findActivity() }
    DisposableEffect(activity) {
        val window = activity?.window
        // With no window, null != 0 is true, so the flag is neither added nor cleared. Example: if
        // the window's flags already include FLAG_SECURE, the AND result is non-zero, this is
        // true, and the flag is left alone on dispose too.
        val previouslySecure = window?.attributes?.flags?.and(WindowManager.LayoutParams.FLAG_SECURE) != 0
        if (!previouslySecure) {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        onDispose {
            // The flag is cleared only if this effect added it, so a window that was already
            // secure stays secure after the dialog closes.
            if (!previouslySecure) activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    // Tear popups + the base WebView down when the attempt changes or the dialog leaves
    // composition.
    DisposableEffect(loadKey) {
        onDispose {
            // Popups are torn down before the base WebView, iterating a copy of the list and then
            // emptying it.
            popupWebViews.toList().forEach { teardownWebView(it) }
            popupWebViews.clear()
            webViewRef.value?.let { teardownWebView(it) }
        }
    }

    // Back press and outside taps are disabled here, so the only ways out are the BackHandler
    // below and the header's close button.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        // The first back press closes the topmost popup and tears it down. Only when no popups
        // remain does back close the whole dialog.
        BackHandler(enabled = true) {
            val topPopup = popupWebViews.lastOrNull()
            if (topPopup != null) {
                popupWebViews.remove(topPopup)
                teardownWebView(topPopup)
            } else {
                onClose()
            }
        }
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(modifier = Modifier.fillMaxSize()) {
                CheckoutHeader(
                    title = stringResource(strings.title),
                    closeLabel = stringResource(strings.close),
                    onClose = onClose
                )
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // Keying on loadKey discards the old AndroidView and reruns the factory, so
                    // every attempt gets a fresh FrameLayout and WebView.
                    key(loadKey) {
                    AndroidView(
                        modifier = Modifier.fillMaxSize(),
                        factory = { viewContext ->
                            FrameLayout(viewContext).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                // The state writes are posted to the view's queue instead of being
                                // made inside the factory, and the factory returns an empty
                                // FrameLayout.
                                if (load == null) {
                                    post {
                                        isLoading.value = false
                                        loadError.value = strings.blocked
                                    }
                                    return@apply
                                }
                                // This check runs before any WebView is constructed, so a missing
                                // or disabled provider shows its own message rather than the
                                // generic load error.
                                if (!WebViewProviderLocator.isWebViewUsable(viewContext)) {
                                    post {
                                        isLoading.value = false
                                        loadError.value = R.string.webview_provider_unavailable_message
                                    }
                                    return@apply
                                }
                                // Builds one hardened WebView; null when construction fails.
                                val createHardenedWebView: () -> WebView? = {
                                    runCatching { WebView(viewContext) }.getOrNull()?.apply {
                                        layoutParams = FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT
                                        )
                                        applyHardenedSettings(viewContext)
                                        // Downloads are reported as blocked.
                                        setDownloadListener { _, _, _, _, _ ->
                                            isLoading.value = false
                                            // A download attempt from the base WebView or any
                                            // popup replaces the page with the blocked message.
                                            loadError.value = strings.blocked
                                        }
                                    }
                                }
                                // If the base WebView cannot be created, no client is attached and
                                // nothing loads; only the load-error card appears.
                                val base = createHardenedWebView()
                                if (base == null) {
                                    post {
                                        isLoading.value = false
                                        loadError.value = strings.loadError
                                    }
                                    return@apply
                                }
                                // Stored so the loadKey dispose effect can destroy the base
                                // WebView later.
                                webViewRef.value = base
                                // One client instance serves the base WebView and all popups. Its
                                // blocked, failed and unreachable callbacks stop only the base
                                // WebView before setting the error.
                                val client = HardenedCheckoutWebViewClient(
                                    policy = policy,
                                    logTag = logTag,
                                    onLoadingChanged = { isLoading.value = it },
                                    onReturn = onOutcome,
                                    onBlocked = {
                                        base.stopLoading()
                                        isLoading.value = false
                                        loadError.value = strings.blocked
                                    },
                                    onLoadFailed = {
                                        base.stopLoading()
                                        isLoading.value = false
                                        loadError.value = strings.loadError
                                    },
                                    onProviderUnreachable = {
                                        base.stopLoading()
                                        isLoading.value = false
                                        loadError.value = strings.providerUnreachable
                                    }
                                )
                                // The popup factory is assigned after the chrome client is built,
                                // because each popup needs that same chrome instance. A popup
                                // closed by its page is removed from the list at once, and its
                                // teardown is posted to the popup's queue rather than run inside
                                // the callback.
                                val chromeClient = HardenedCheckoutChromeClient(
                                    logTag = logTag,
                                    onPopupClosed = { popup ->
                                        popupWebViews.remove(popup)
                                        popup.post { teardownWebView(popup) }
                                    }
                                ).also { chrome ->
                                    chrome.popupFactory = {
                                        createHardenedWebView()?.also { popup ->
                                            popup.webViewClient = client
                                            // Popups reuse the page client and chrome client, so
                                            // their navigations and any nested popups go through
                                            // the same handling as the base page.
                                            popup.webChromeClient = chrome
                                            // Recording the popup makes it the top entry, which is
                                            // the one BackHandler closes first.
                                            popupWebViews.add(popup)
                                            // Added after the base WebView, so the popup is drawn
                                            // over it inside the FrameLayout.
                                            addView(popup)
                                        }
                                    }
                                }
                                // The clients are attached before addView and before loading
                                // starts, so the first navigation already goes through them.
                                base.webViewClient = client
                                base.webChromeClient = chromeClient
                                addView(base)
                                // A FormPost sends its fields as a URL-encoded body through
                                // postUrl, while a Url is a plain GET.
                                when (load) {
                                    is CheckoutLoad.Url -> base.loadUrl(load.url)
                                    is CheckoutLoad.FormPost ->
                                        base.postUrl(load.actionUrl, formUrlEncode(load.fields))
                                }
                            }
                        }
                    )
                    }
                    // The spinner shows only while a load is running and no error has been set. An
                    // error set mid-load therefore hides it even if the loading flag stays true.
                    if (isLoading.value && loadError.value == null) {
                        CircularProgressIndicator(modifier = Modifier.size(40.dp))
                    }
                    // Padding is applied outside the Surface, so a 24dp rim of the WebView
                    // underneath can still show around the card.
                    loadError.value?.let { errorRes ->
                        Surface(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(24.dp),
                            color = MaterialTheme.colorScheme.background
                        ) {
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                NoticeCard(
                                    text = stringResource(errorRes),
                                    modifier = Modifier.widthIn(max = 440.dp),
                                    tone = NoticeTone.ERROR,
                                    actionContent = onShowHandoff?.let { showHandoff ->
                                        {
                                            SecondaryButton(
                                                text = stringResource(strings.showHandoff),
                                                onClick = showHandoff
                                            )
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the brand-coloured header bar with a one-line title, ellipsized when too long, and a close
 * button that calls onClose.
 */
@Composable
private fun CheckoutHeader(
    title: String,
    closeLabel: String,
    onClose: () -> Unit
) {
    // Only the bottom corners are rounded, so the bar sits flush with the top of the screen behind
    // the status bar padding.
    val shape = RoundedCornerShape(bottomStart = ModernUi.heroCorner, bottomEnd = ModernUi.heroCorner)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(ModernUi.brandBrush)
            .statusBarsPadding()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 12.dp, top = 8.dp, bottom = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            Spacer(modifier = Modifier.width(8.dp))
            IconButton(onClick = onClose) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = closeLabel,
                    tint = Color.White
                )
            }
        }
    }
}

// ---- internals ----------------------------------------------------------------------------------

@SuppressLint("SetJavaScriptEnabled")
private fun WebView.applyHardenedSettings(context: Context) {
    // These settings are applied to both base and popup WebViews, before any client is attached or
    // any URL is loaded.
    settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        @Suppress("DEPRECATION")
        databaseEnabled = false

        // No local file access of any kind.
        allowFileAccess = false
        allowContentAccess = false
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false

        // HTTP subresources on an HTTPS checkout page fail rather than partially load.
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // Popup/multi-window support, no geolocation, no gesture-less media.
        javaScriptCanOpenWindowsAutomatically = true
        setSupportMultipleWindows(true)
        setGeolocationEnabled(false)
        mediaPlaybackRequiresUserGesture = true

        // Checkout pages must not be served from cache.
        cacheMode = WebSettings.LOAD_NO_CACHE
        builtInZoomControls = false
        displayZoomControls = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The Safe Browsing setter exists only from API 26, so older devices skip it.
            safeBrowsingEnabled = true
        }

        // Strip the WebView markers from the default user agent.
        userAgentString = browserLikeUserAgent(WebSettings.getDefaultUserAgent(context))
    }
    // Accept cookies, including third-party cookies for this WebView.
    CookieManager.getInstance().apply {
        setAcceptCookie(true)
        // The third-party cookie setting is per WebView, so it is applied again for each popup,
        // while setAcceptCookie acts on the process-wide CookieManager.
        setAcceptThirdPartyCookies(this@applyHardenedSettings, true)
    }
}

/** Removes the WebView/toolkit identity tokens, keeping the rest of the real UA intact. */
fun browserLikeUserAgent(defaultUserAgent: String): String {
    // A blank input is returned unchanged. Example: "Mozilla/5.0 (Linux; Android 13; X Build/ABC;
    // wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/N Mobile Safari/537.36" loses
    // " Build/ABC", then "; wv)" becomes ")", and "Version/4.0 " is dropped. The result is
    // "Mozilla/5.0 (Linux; Android 13; X) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/N Mobile
    // Safari/537.36".
    if (defaultUserAgent.isBlank()) return defaultUserAgent
    return defaultUserAgent
        .replace(Regex(""" Build/[^;)]*"""), "")
        .replace("; wv)", ")")
        .replace("; wv;", ";")
        .replace("Version/4.0 ", "")
        .replace(Regex("""\s{2,}"""), " ")
        .trim()
}

/** Stops loads, detaches client/chrome clients, removes the WebView from its parent and destroys it. */
internal fun teardownWebView(webView: WebView) {
    // Loading is stopped and the clients are swapped out first, so no more callbacks reach the
    // dialog's state. The view is then removed from its parent, and destroy comes last because a
    // destroyed WebView must not be used again.
    webView.stopLoading()
    // A plain WebViewClient replaces the shared client instead of null, detaching it from the
    // checkout callbacks.
    webView.webViewClient = WebViewClient()
    webView.webChromeClient = null
    webView.clearHistory()
    (webView.parent as? ViewGroup)?.removeView(webView)
    webView.removeAllViews()
    webView.destroy()
}

/** Matches `about:blank` / `about:srcdoc` exactly, not the whole `about:` scheme. */
internal fun isBlankDocument(url: String): Boolean =
    url.equals("about:blank", ignoreCase = true) || url.equals("about:srcdoc", ignoreCase = true)

/**
 * Pairs are joined as k=v with "&" in the map's iteration order and sent as UTF-8 bytes. Example:
 * {"a b" to "x&y"} becomes "a+b=x%26y". An empty map gives an empty body.
 */
private fun formUrlEncode(fields: Map<String, String>): ByteArray =
    fields.entries.joinToString("&") { (k, v) -> formUrlEncode(k) + "=" + formUrlEncode(v) }
        .toByteArray(StandardCharsets.UTF_8)

/**
 * URLEncoder uses the form convention, so a space becomes "+", not "%20".
 */
private fun formUrlEncode(value: String): String =
    URLEncoder.encode(value, StandardCharsets.UTF_8.name())

/** Bounds + de-noises a message before logging it. */
private fun redactForLog(message: String?): String {
    val trimmed = message?.trim()?.take(400).orEmpty()
    if (trimmed.isEmpty()) return "[empty]"
    return trimmed.replace(digitRunRegex) { "[redacted]" }
}

/** host + path only; query and fragment are dropped. */
internal fun safeLogTarget(value: String?): String {
    // A null input and a string that does not parse as a URI both give "[invalid-url]". So does a
    // URI with no host, such as a relative path.
    if (value == null) return "[invalid-url]"
    // about:blank and about:srcdoc have no host, so they are returned directly in lowercase.
    if (isBlankDocument(value)) return value.lowercase()
    val uri = runCatching { URI(value) }.getOrNull()
    val host = uri?.host?.lowercase()
    if (uri == null || host == null) return "[invalid-url]"
    val path = uri.rawPath?.takeIf { it.isNotBlank() } ?: "/"
    // Cut an encoded '?' and everything after it, then cap the length.
    return (host + path.replace(Regex("(?i)%3F.*$"), ""))
        .take(FRAGMENT_DEEP_LINK_LOG_LIMIT)
}

/**
 * Allowlists only the `net::ERR_*`-style Chromium network-error format; anything else
 * is omitted rather than passed through.
 */
internal fun safeErrorDescription(error: WebResourceError?): String {
    // Null errors or descriptions become an empty string, which fails the match. Example:
    // "net::ERR_NAME_NOT_RESOLVED" is kept, while "net::err_x" or any free text gives "[omitted]".
    val raw = error?.description?.toString()?.trim().orEmpty()
    return if (raw.matches(Regex("^net::[A-Z0-9_]+$"))) raw else "[omitted]"
}

/** Walks the context chain to the hosting Activity; null when not Activity-hosted. */
private fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
