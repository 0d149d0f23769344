/*
 * Turns WhatsApp media blocking on or off by writing or clearing a set of block rules for
 * WhatsApp's package in the firewall repository, and by making sure the VPN tunnel that enforces
 * them is running. applyPolicy runs a chain of checks, each able to throw PolicyRefusedException,
 * then apply stores the rules and starts or rebuilds the tunnel; release clears the rules and asks
 * the tunnel to reload. State shared across calls lives in the settings repository: this feature's
 * flag, Block Internet's flag and a saved QUIC value that apply writes and release restores.
 * Repository calls are suspend functions bridged with runBlocking, so the non-suspend entry points
 * block their calling thread.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.VpnService

import androidx.core.content.ContextCompat

import com.miratra.mdm.R
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.firewall.data.FirewallPolicyRepository
import com.miratra.mdm.firewall.engine.RuleEvaluator
import com.miratra.mdm.firewall.model.FirewallProtocol
import com.miratra.mdm.firewall.model.FirewallRule
import com.miratra.mdm.firewall.model.FirewallRuleAction
import com.miratra.mdm.firewall.model.FirewallRuleType
import com.miratra.mdm.firewall.model.WhatsAppMediaPolicy
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.network.NetworkGuardOwner
import com.miratra.mdm.services.BlockerVpnService
import com.miratra.mdm.utils.AppLogger

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

import kotlinx.coroutines.runBlocking

/**
 * Blocks the WhatsApp media hosts listed in
 * [WhatsAppMediaPolicy.MEDIA_DOMAIN_SUFFIXES] through managed rules of the
 * app firewall. The feature is active while those rules exist and the app
 * firewall holds the VPN.
 */
object BlockWhatsAppMediaFeature : ProtectionFeature {

    private const val TAG = "BlockWhatsAppMedia"

    /**
     * Holds the package's blockQuic value from before the first apply; release passes it to
     * clearManagedRules and then resets it to false.
     */
    private const val PREVIOUS_QUIC_STATE_KEY = "block_whatsapp_media_previous_quic"

    override val id = "block_whatsapp_media"

    override val titleRes = R.string.feature_whatsapp_media_title
    override val descriptionRes = R.string.feature_whatsapp_media_description
    override val iconRes = R.drawable.ic_media_off

    override fun applyPolicy(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        enable: Boolean,
    ) {
        // Disabling skips every check below, so turning the feature off still works when WhatsApp
        // is gone or another mechanism holds the VPN.
        if (!enable) {
            release(context)
            return
        }
        val pkg = installedPackage(context)
        // When no package resolves, the hidden check runs before the generic not-installed
        // refusal, so a hidden install gets its own message.
        if (pkg == null) {
            hiddenPackage(dpm, admin)?.let { hidden ->
                throw PolicyRefusedException(
                    R.string.settings_error_whatsapp_hidden,
                    "WhatsApp ($hidden) is hidden on this device",
                )
            }
            throw PolicyRefusedException(
                R.string.settings_error_whatsapp_not_installed,
                "WhatsApp is not installed for this user",
            )
        }
        // The checks run in a fixed order, so when several conditions fail, only the first failing
        // one decides the refusal message.
        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            throw PolicyRefusedException(
                R.string.settings_error_policy_needs_owner,
                "Device owner permission is unavailable",
            )
        }
        // Packages sharing a UID share one Linux identity, so their traffic cannot be told apart;
        // the check also refuses when the lookup throws.
        if (!isPackageEligible(context, pkg)) {
            throw PolicyRefusedException(
                R.string.settings_error_whatsapp_shared_uid,
                "WhatsApp shares its UID with other packages",
            )
        }
        // prepare returns an Intent while user consent is still missing and null once this app may
        // establish the VPN.
        if (VpnService.prepare(context) != null) {
            throw PolicyRefusedException(
                R.string.settings_error_vpn_permission_required,
                "VPN consent has not been granted",
            )
        }
        // Nothing has been written up to here, so any refusal leaves stored rules and settings
        // untouched.
        assertSlotAvailable(context, dpm, admin)
        apply(context, dpm, admin, pkg)
    }

    /**
     * Writes the managed rules and then enables the firewall tunnel.
     */
    private fun apply(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        pkg: String,
    ) {
        val entryPoint = entryPoint(context)
        val firewall = entryPoint.firewallRepository()
        runBlocking {
            val snapshot = firewall.loadSnapshot()
            // A media-sourced rule already stored for pkg marks this as a re-apply, so the QUIC
            // value saved on the first apply is kept.
            val existing = snapshot.rulesByPackage[pkg].orEmpty()
                .any { it.source == "MEDIA:whatsapp" }
            if (!existing) {
                // Remember the app's QUIC setting only on the first apply,
                // before any media rules exist for it.
                val quicBefore = snapshot.policies[pkg]?.blockQuic == true
                entryPoint.settingsRepository().setFeatureState(PREVIOUS_QUIC_STATE_KEY, quicBefore)
            }
            // Runs on first applies and re-applies alike, always with the full rule list freshly
            // built for pkg.
            firewall.replaceManagedRules(
                packageName = pkg,
                source = "MEDIA:whatsapp",
                rules = buildRules(pkg),
                enabled = true,
            )
        }
        // Runs after runBlocking returns, so the tunnel starts or rebuilds only once the rules are
        // stored.
        enableFirewall(context, dpm, admin)
        AppLogger.i(TAG, "WhatsApp media block applied to $pkg")
    }

    /**
     * Rebuilds the stored rules when their count no longer matches the
     * current host list. Does nothing while the feature is off or no rules
     * are stored.
     */
    suspend fun refreshRulesIfOutdated(context: Context) {
        val entryPoint = entryPoint(context)
        // Reads this feature's own flag under id, not the Block Internet flag that reloadRules
        // checks.
        if (!entryPoint.settingsRepository().getFeatureState(id)) return
        val pkg = installedPackage(context) ?: return
        val firewall = entryPoint.firewallRepository()
        val stored = firewall.countManagedRules(pkg, "MEDIA:whatsapp")
        // Only the count is compared: with five suffixes, stored counts of 4 or 6 trigger a
        // rebuild while 5 returns; 0 means nothing was ever stored for pkg.
        if (stored == 0 || stored == WhatsAppMediaPolicy.MEDIA_DOMAIN_SUFFIXES.size) {
            return
        }
        firewall.replaceManagedRules(
            packageName = pkg,
            source = "MEDIA:whatsapp",
            rules = buildRules(pkg),
            enabled = true,
        )
        AppLogger.i(
            TAG,
            "WhatsApp media rules refreshed to the current host list " +
                "($stored -> ${WhatsAppMediaPolicy.MEDIA_DOMAIN_SUFFIXES.size})",
        )
        // Asks a running tunnel to rebuild so the replaced rules take effect without a restart.
        reloadRules(context)
    }

    /**
     * Clears the managed rules, restoring the QUIC setting saved at apply
     * time, and has the tunnel reload its rules.
     */
    private fun release(context: Context) {
        val entryPoint = entryPoint(context)
        // cleared is the list of packages whose media rules were removed, used only for the log
        // line.
        val cleared = runBlocking {
            val firewall = entryPoint.firewallRepository()
            val quicBefore = entryPoint.settingsRepository()
                .getFeatureState(PREVIOUS_QUIC_STATE_KEY)
            // Every known WhatsApp package name is checked, installed or not, so rules stored for
            // a package later uninstalled are cleared too.
            WhatsAppMediaPolicy.PACKAGE_NAMES
                .filter { firewall.countManagedRules(it, "MEDIA:whatsapp") > 0 }
                .onEach { pkg ->
                    firewall.clearManagedRules(pkg, "MEDIA:whatsapp", quicBefore)
                }
                .also {
                    // also runs even when no package had rules, so the saved QUIC value is reset
                    // either way and the next apply records a fresh one.
                    entryPoint.settingsRepository().setFeatureState(PREVIOUS_QUIC_STATE_KEY, false)
                }
        }
        // The tunnel is only told to reload; Block Internet's flag, set by enableFirewall, stays
        // on.
        reloadRules(context)
        AppLogger.i(TAG, "WhatsApp media block released for ${cleared.joinToString()}")
    }

    private fun assertSlotAvailable(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
    ) {
        // Any owner other than the five listed means another mechanism holds the Always-On VPN,
        // and the apply is refused.
        when (NetworkGuardCoordinator.owner(context, dpm, admin)) {
            NetworkGuardOwner.NONE,
            NetworkGuardOwner.APP_FIREWALL,
            NetworkGuardOwner.DNS_AD_BLOCK,
            NetworkGuardOwner.NETFREE_GUARD,
            NetworkGuardOwner.ROUTE_NETWORK_ONLY -> Unit
            else -> throw PolicyRefusedException(
                R.string.settings_error_whatsapp_media_needs_firewall,
                "Another network mechanism holds the Always-On VPN",
            )
        }
    }

    /** Enables the shared tunnel when needed and starts it with the media rules loaded. */
    private fun enableFirewall(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
    ) {
        // Block Internet's flag is set first so that later reloadRules calls find it on and reach
        // the tunnel.
        runBlocking {
            entryPoint(context).settingsRepository()
                .setFeatureState(BlockInternetVpnFeature.id, true)
        }
        if (NetworkGuardCoordinator.isOwnedBy(context, dpm, admin, NetworkGuardOwner.APP_FIREWALL)) {
            // The tunnel is already up: sync its mode and have the service
            // rebuild its rule set in place.
            NetworkGuardCoordinator.syncTunnelMode(context, dpm, admin)
            startTunnel(context, "com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE")
        } else {
            // Otherwise start it through Block Internet's own policy path.
            BlockInternetVpnFeature.applyPolicy(context, dpm, admin, enable = true)
        }
    }

    private fun reloadRules(context: Context) {
        val settings = entryPoint(context).settingsRepository()
        // Returns silently when Block Internet is off or VPN consent is missing; the rebuild
        // action is sent only when both hold.
        if (!runBlocking { settings.getFeatureState(BlockInternetVpnFeature.id) }) return
        if (VpnService.prepare(context) != null) return
        startTunnel(context, "com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE")
    }

    private fun startTunnel(context: Context, action: String) {
        // startForegroundService may throw; the failure is only logged, so callers go on as if the
        // action were delivered.
        runCatching {
            val intent = Intent(context, BlockerVpnService::class.java).setAction(action)
            ContextCompat.startForegroundService(context, intent)
        }.onFailure { throwable ->
            AppLogger.w(TAG, "Could not deliver $action to the tunnel: ${throwable.message}")
        }
    }

    /**
     * Active while managed rules exist for the installed package and the
     * app firewall holds the VPN.
     */
    override fun isPolicyActive(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
    ): Boolean {
        val pkg = installedPackage(context) ?: return false
        // Any repository failure is counted as zero rows and so reports the feature as inactive.
        val rows = runCatching {
            runBlocking {
                entryPoint(context).firewallRepository()
                    .countManagedRules(pkg, "MEDIA:whatsapp")
            }
        }.getOrDefault(0)
        if (rows == 0) return false
        // Stored rules alone are not enough; they take effect only while the app firewall owns the
        // VPN.
        return NetworkGuardCoordinator.isOwnedBy(context, dpm, admin, NetworkGuardOwner.APP_FIREWALL)
    }

    /**
     * The first WhatsApp package installed for this user, or null.
     */
    fun installedPackage(context: Context): String? =
        WhatsAppMediaPolicy.PACKAGE_NAMES.firstOrNull { pkg ->
            runCatching { context.packageManager.getApplicationInfo(pkg, 0) }.isSuccess
        }

    /**
     * Returns the first package the device policy manager reports hidden; a call that throws
     * counts as not hidden.
     */
    private fun hiddenPackage(dpm: DevicePolicyManager, admin: ComponentName): String? =
        WhatsAppMediaPolicy.PACKAGE_NAMES.firstOrNull { pkg ->
            runCatching { dpm.isApplicationHidden(admin, pkg) }.getOrDefault(false)
        }

    /**
     * True only when WhatsApp does not share its UID with another package.
     */
    private fun isPackageEligible(context: Context, pkg: String): Boolean =
        runCatching {
            // For example, getPackagesForUid returning [pkg] gives true, [pkg, other] gives false,
            // and null becomes an empty set and gives false.
            val uid = context.packageManager.getApplicationInfo(pkg, 0).uid
            val uidPackages = context.packageManager.getPackagesForUid(uid).orEmpty().toSet()
            uidPackages == setOf(pkg)
        }.getOrDefault(false)

    /**
     * One rule per media host in [WhatsAppMediaPolicy.MEDIA_DOMAIN_SUFFIXES].
     */
    private fun buildRules(packageName: String): List<FirewallRule> {
        // One timestamp is shared by all rules built in this call.
        val now = System.currentTimeMillis()
        // Each suffix becomes a domain-suffix BLOCK rule on any protocol, with its value passed
        // through RuleEvaluator.normalizeDomain.
        return WhatsAppMediaPolicy.MEDIA_DOMAIN_SUFFIXES.map { suffix ->
            FirewallRule(
                packageName = packageName,
                ruleType = FirewallRuleType.DOMAIN_SUFFIX,
                action = FirewallRuleAction.BLOCK,
                value = RuleEvaluator.normalizeDomain(suffix),
                protocol = FirewallProtocol.ANY,
                priority = 200,
                source = "MEDIA:whatsapp",
                createdAtEpochMs = now,
                updatedAtEpochMs = now,
            )
        }
    }

    /**
     * A Kotlin object is not created by Hilt, so the repositories are pulled from the singleton
     * component through this entry point.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface BlockWhatsAppMediaEntryPoint {
        fun firewallRepository(): FirewallPolicyRepository
        fun settingsRepository(): SettingsRepository
    }

    /**
     * Looked up on every call through the application context rather than cached in the object.
     */
    private fun entryPoint(context: Context): BlockWhatsAppMediaEntryPoint =
        EntryPointAccessors.fromApplication(
            context.applicationContext,
            BlockWhatsAppMediaEntryPoint::class.java,
        )
}
