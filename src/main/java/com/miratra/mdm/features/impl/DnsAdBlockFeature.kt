/*
 * Turns DNS-based ad blocking on and off by running BlockerVpnService as the device's Always-On
 * VPN. Enabling stops when another package holds the Always-On VPN or the website block repository
 * has no source. Otherwise it claims the VPN slot through NetworkGuardCoordinator as DNS_AD_BLOCK,
 * schedules blocklist refreshes and starts the service. Disabling cancels refreshes, releases the
 * claim if this feature holds it, and then rebuilds or stops the service. Whether the feature is
 * active is read back from the coordinator, not stored here.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.content.ContextCompat

import com.miratra.mdm.R
import com.miratra.mdm.dns.WebsiteBlockRepository
import com.miratra.mdm.dns.background.DnsBlocklistRefreshScheduler
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.network.NetworkGuardOwner
import com.miratra.mdm.services.BlockerVpnService

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

object DnsAdBlockFeature : ProtectionFeature {

    override val id = "dns_ad_blocking"
    override val titleRes = R.string.feature_dns_ad_block_title
    override val descriptionRes = R.string.feature_dns_ad_block_description
    override val iconRes = R.drawable.ic_firewall_shield

    override val requiredSdkVersion = Build.VERSION_CODES.N

    /**
     * An object cannot receive constructor injection, so the repository is fetched from the
     * singleton component through this entry point each time it is needed.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Dependencies {
        fun websiteBlockRepository(): WebsiteBlockRepository
    }

    private fun websiteBlockRepository(context: Context): WebsiteBlockRepository =
        EntryPointAccessors.fromApplication(context, Dependencies::class.java)
            .websiteBlockRepository()

    override fun applyPolicy(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        enable: Boolean
    ) {
        if (enable) {
            // Every precondition runs before any state changes, so a failed check throws
            // IllegalStateException and leaves the schedule and service untouched.
            val otherOwner = NetworkGuardCoordinator.foreignAlwaysOnVpnPackage(context, dpm, admin)
            check(otherOwner == null) { "Another Always-On VPN is active" }

            val repository = websiteBlockRepository(context)
            check(repository.hasAnySource()) {
                context.getString(R.string.site_block_error_no_sources)
            }
            check(NetworkGuardCoordinator.claim(context, dpm, admin, NetworkGuardOwner.DNS_AD_BLOCK)) {
                "Android rejected the Always-On VPN claim"
            }

            // Refreshes are scheduled only once the claim has succeeded.
            DnsBlocklistRefreshScheduler.schedule(context)

            ContextCompat.startForegroundService(
                context,
                Intent(context, BlockerVpnService::class.java).apply {
                    action = "com.miratra.mdm.firewall.ACTION_START"
                }
            )
            return
        }

        // Tear the schedule down unconditionally.
        DnsBlocklistRefreshScheduler.cancel(context)

        // When another owner holds the VPN slot, disabling only stops refreshes and leaves that
        // owner's VPN running.
        if (!NetworkGuardCoordinator.isOwnedBy(context, dpm, admin, NetworkGuardOwner.DNS_AD_BLOCK)) {
            return
        }

        check(NetworkGuardCoordinator.release(context, dpm, admin, NetworkGuardOwner.DNS_AD_BLOCK)) {
            "Android rejected the Always-On VPN release"
        }

        // A remaining owner still needs the service, so the service is told to rebuild its
        // interface without this feature's blocking; with no owner left, it is stopped instead.
        if (NetworkGuardCoordinator.hasOwner(context, dpm, admin)) {
            ContextCompat.startForegroundService(
                context,
                Intent(context, BlockerVpnService::class.java).apply {
                    action = "com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE"
                }
            )
        } else {
            context.startService(
                Intent(context, BlockerVpnService::class.java).apply {
                    action = "com.miratra.mdm.firewall.ACTION_STOP"
                }
            )
        }
    }

    override fun isPolicyActive(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName
    ): Boolean = NetworkGuardCoordinator.isOwnedBy(context, dpm, admin, NetworkGuardOwner.DNS_AD_BLOCK)
}
