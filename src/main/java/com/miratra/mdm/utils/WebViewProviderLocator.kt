package com.miratra.mdm.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebView

/**
 * Locates the WebView provider on Android 8.0+.
 */
object WebViewProviderLocator {

    /**
     * WebView.getCurrentWebViewPackage() exists only from API 26.
     */
    const val REQUIRED_SDK_VERSION = Build.VERSION_CODES.O

    /** Whether the platform can name the current WebView provider. */
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= REQUIRED_SDK_VERSION

    /**
     * The provider the system names, or null when none is resolvable.
     */
    fun currentProvider(context: Context): WebViewProvider? {
        if (Build.VERSION.SDK_INT < REQUIRED_SDK_VERSION) return null

        // A throw or a null package both mean no provider can be named, giving null.
        val packageName =
            runCatching { WebView.getCurrentWebViewPackage()?.packageName }.getOrNull()
                ?: return null

        return WebViewProvider(packageName = packageName, label = labelOf(context, packageName))
    }

    /**
     * Whether the device has a WebView that can actually be used by the current user.
     */
    fun isWebViewUsable(context: Context): Boolean {
        if (!isSupported()) {
            // No provider can be named here, so the direct probe is the only remaining signal.
            return canLoadProvider()
        }

        val provider = currentProvider(context) ?: return false
        // Both checks must pass, because an installed provider can be disabled for this user and
        // an enabled one can still fail to load. The package check runs first, and && skips the
        // load probe when it fails.
        return isAvailableForUser(context, provider.packageName) && canLoadProvider()
    }

    /**
     * Whether the WebView provider can actually be initialised in this process.
     *
     * A provider that is present can still fail to initialise; CookieManager reaches the shared
     * WebView factory path, so its failure reveals that case.
     */
    private fun canLoadProvider(): Boolean {
        return runCatching { CookieManager.getInstance() }.isSuccess
    }

    /** True when the provider is installed and enabled for the current user. */
    private fun isAvailableForUser(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(packageName, 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            // A provider missing for this user reads as unusable, not as an error.
            false
        }
    }

    /**
     * Falls back to the package name, so a provider is still reported when its label cannot be
     * read.
     */
    private fun labelOf(context: Context, packageName: String): String =
        runCatching {
            val packageManager = context.packageManager
            packageManager.getApplicationInfo(packageName, 0)
                .loadLabel(packageManager)
                .toString()
        }.getOrDefault(packageName)
}
