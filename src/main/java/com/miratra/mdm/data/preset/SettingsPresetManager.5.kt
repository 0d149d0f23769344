package com.miratra.mdm.data.preset

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.model.SettingsPresetPayload
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.impl.BlockWebViewProviderFeature
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsPresetManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val preferencesManager: PreferencesManager,
    private val dpm: DevicePolicyManager,
    private val blockedAppEnforcer: BlockedAppEnforcer,
) {

    /**
     * Re-applies a feature's policy if the app is device owner and the feature
     * is currently on. A failure is logged and otherwise ignored.
     */
    private suspend fun reapplyIfOn(feature: ProtectionFeature, isDeviceOwner: Boolean) {
        if (!isDeviceOwner) return
        if (!settingsRepository.getFeatureState(feature.id)) return
        try {
            feature.applyPolicy(context, dpm, getAdminComponent(), true)
        } catch (e: Throwable) {
            FileLogger.log(
                "SettingsPreset",
                "Preset could not re-apply ${feature.id}: ${e.javaClass.simpleName}",
            )
        }
    }

    /**
     * The saved blocked WebView-provider packages plus the live provider, or
     * the known provider list when the live provider can't be read.
     */
    private fun webViewProviderPackages(): Set<String> {
        // Reading the provider may throw; that counts the same as no provider.
        val live = runCatching {
            BlockWebViewProviderFeature.currentProvider(context)?.packageName
        }.getOrNull()
        val saved = preferencesManager.loadStringSet(
            "blocked_webview_provider_packages",
            emptySet(),
        )
        // With a live provider p, the result is saved + {p}; without one, saved plus the whole
        // fallback list.
        return saved + (live?.let { setOf(it) } ?: KNOWN_WEBVIEW_PROVIDERS)
    }

    /**
     * Reconciles held WebView providers between the preset's blocked apps, the embedded route and
     * the blocked-apps list.
     */
    private suspend fun settleWebViewProvider(
        payload: SettingsPresetPayload,
        isDeviceOwner: Boolean,
        webViewHeld: Set<String>,
        withheldByRoute: Set<String>,
    ) {
        val providerBlockOn =
            settingsRepository.getFeatureState(BlockWebViewProviderFeature.id)
        // Packages the provider-block feature itself holds stay with it.
        val providerRecords: Set<String> = if (providerBlockOn) {
            preferencesManager.loadStringSet(
                "blocked_webview_provider_packages",
                emptySet(),
            )
        } else {
            emptySet()
        }
        // Providers recorded by the enabled provider-block feature are left out, so the preset
        // neither blocks nor releases them.
        val heldProviders = webViewHeld - providerRecords
        // Providers the preset wants blocked as ordinary blocked apps.
        val toBlock = applicablePackages(payload.blockedAppPackages).intersect(heldProviders)

        val routeAdded: Set<String> = if (settingsRepository.getActiveEmbeddedRouteId() != null) {
            preferencesManager.loadStringSet("embedded_route_added", emptySet())
        } else {
            emptySet()
        }
        // Packages the embedded route added that now move to the blocked-apps list.
        val handedToRoute = toBlock.intersect(routeAdded) - withheldByRoute
        if (handedToRoute.isNotEmpty()) {
            preferencesManager.saveStringSet("embedded_route_added", routeAdded - handedToRoute)
            settingsRepository.setEmbeddedRouteBlockedSnapshot(
                settingsRepository.getEmbeddedRouteBlockedSnapshot() + handedToRoute,
            )
        }

        val blocked = settingsRepository.getBlockedAppPackages()
        // Held providers that are blocked but no longer wanted by the preset.
        val toRelease = blocked.intersect(heldProviders) - toBlock - routeAdded
        // Writes only on a real change, e.g. blocked {a, b}, toBlock {a}, toRelease {} means no
        // write.
        if ((toBlock - blocked).isNotEmpty() || toRelease.isNotEmpty()) {
            settingsRepository.setBlockedAppPackages(blocked - toRelease + toBlock)
        }

        // The stored lists change even without device owner; only the policy calls below need it.
        if (!isDeviceOwner) return
        for (pkg in toRelease) {
            // Each unhide failure is ignored so the remaining packages are still released.
            runCatching { dpm.setApplicationHidden(getAdminComponent(), pkg, false) }
        }
        if (toBlock.isEmpty()) return
        blockedAppEnforcer.enforce(toBlock)
    }

    private companion object {
        /**
         * Fallback WebView-provider packages, used when the live provider
         * can't be determined.
         */
        val KNOWN_WEBVIEW_PROVIDERS: Set<String> = setOf(
            "com.google.android.webview",
            "com.android.webview",
            "org.chromium.webview_shell",
            "com.chrome.beta",
            "com.chrome.dev",
            "com.chrome.canary",
        )
    }
}
