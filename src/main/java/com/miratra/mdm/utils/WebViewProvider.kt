package com.miratra.mdm.utils

/** The WebView provider currently serving this device. */
data class WebViewProvider(
    val packageName: String,
    val label: String
)
