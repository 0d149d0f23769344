package com.miratra.mdm.data.preset

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.core.content.ContextCompat
import com.miratra.mdm.data.model.SettingsPresetPayload
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.dns.WebsiteBlockRepository
import com.miratra.mdm.dns.background.DnsBlocklistRefreshScheduler
import com.miratra.mdm.features.impl.SecureDnsFeature
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier
import com.miratra.mdm.routes.domain.RouteNetworkApplier
import com.miratra.mdm.services.BlockerVpnService
import com.miratra.mdm.utils.FileLogger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsPresetManager @Inject constructor(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val dpm: DevicePolicyManager,
    private val embeddedRouteApplier: EmbeddedRouteApplier,
    private val routeNetworkApplier: RouteNetworkApplier,
    private val websiteBlockRepository: WebsiteBlockRepository
) {

    /** Reapplies what a switch writes only when flipped: the site lists, the ad blocker's refresh schedule, the DNS provider and the firewall tunnel. */
    private suspend fun refreshDependents(payload: SettingsPresetPayload, isDeviceOwner: Boolean) {
        if (payload.preferences != null) {
            // Each step is wrapped separately so that one failure does not stop the steps after
            // it.
            runCatching { websiteBlockRepository.reloadOperatorChoices() }
                .onFailure { FileLogger.log("SettingsPreset", "Preset could not reload the site lists: ${it.javaClass.simpleName}") }
            if (settingsRepository.getFeatureState("dns_ad_blocking")) {
                runCatching { DnsBlocklistRefreshScheduler.schedule(context) }
            }
            // The DNS provider policy is reapplied only when this app is device owner.
            if (isDeviceOwner) {
                if (settingsRepository.getFeatureState(SecureDnsFeature.id)) {
                    runCatching { SecureDnsFeature.applyPolicy(context, dpm, getAdminComponent(), true) }
                        .onFailure { FileLogger.log("SettingsPreset", "Preset could not re-apply the DNS provider.") }
                }
            }
        }
        if (payload.firewall != null) {
            // With the block in force, the tunnel is rebuilt so the new preferences take hold.
            if (settingsRepository.getFeatureState("block_internet_vpn") && VpnService.prepare(context) == null) {
                runCatching {
                    ContextCompat.startForegroundService(
                        context,
                        Intent(context, BlockerVpnService::class.java)
                            .setAction("com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE")
                    )
                }.onFailure { FileLogger.log("SettingsPreset", "Preset could not rebuild the firewall: ${it.javaClass.simpleName}") }
            }
        }
    }

    /**
     * Gives back both route layers. Returns false when either would not come down.
     */
    private suspend fun releaseActiveRoutes(): Boolean {
        // Both layers are always attempted, so a failure on the embedded route still lets the
        // network route come down.
        var allReleased = true
        // A layer is released only when an id for it is recorded, so with neither recorded this
        // returns true.
        if (settingsRepository.getActiveEmbeddedRouteId() != null) {
            try {
                // The embedded release can fail either by its result or by throwing, and both
                // count as not released.
                if (!embeddedRouteApplier.release().isSuccess) allReleased = false
            } catch (error: Throwable) {
                allReleased = false
                FileLogger.log(
                    "SettingsPreset",
                    "Preset could not release the route in force: ${error.javaClass.simpleName}",
                )
            }
        }
        if (settingsRepository.getNetworkOnlyRouteId() != null) {
            try {
                // Only a thrown error counts as failure here, because this call's return value is
                // not checked.
                routeNetworkApplier.release()
            } catch (error: Throwable) {
                allReleased = false
                FileLogger.log(
                    "SettingsPreset",
                    "Preset could not release the network route: ${error.javaClass.simpleName}",
                )
            }
        }
        return allReleased
    }

}
