package com.miratra.mdm.network

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.utils.FileLogger

/**
 * Arbitrates the device's single Always-On VPN slot among MiraTra's own
 * network-control modes (see [NetworkGuardOwner]).
 *
 * Android can name only one package in
 * [android.app.admin.DevicePolicyManager.setAlwaysOnVpnPackage]. This
 * coordinator decides whether a claim is allowed, writes the slot, and records
 * which mechanisms own it.
 *
 * The filter modes and the layered blocking modes can share the slot; at most
 * one layered blocking mode is held at a time. The device-wide block always
 * holds the slot alone.
 *
 * The per-feature switches are kept in step with the recorded owners, but
 * ownership only counts while the Always-On VPN package is MiraTra's.
 */
object NetworkGuardCoordinator {

    private const val TAG = "NetworkGuard"
    private const val PREFS_NAME = "secure_guard_prefs"
    /**
     * The single-owner key is read only when the owner set is absent, and every ownership write
     * removes it.
     */
    private const val KEY_OWNER = "network_guard_owner"
    private const val KEY_OWNERS = "network_guard_owners"
    private const val KEY_TUNNEL_MODE = "network_guard_tunnel_mode"
    private const val KEY_LOCKDOWN_ROUTED = "network_guard_lockdown_routed"
    private const val KEY_LOCKDOWN_APPLIED = "network_guard_lockdown_applied"

    // Feature IDs whose preference flag tracks each mechanism's enabled state.
    const val DNS_AD_BLOCK_FEATURE_ID = "dns_ad_blocking"
    const val APP_FIREWALL_FEATURE_ID = "block_internet_vpn"
    const val DEVICE_NETWORK_BLOCK_FEATURE_ID = "block_all_network"
    const val NETFREE_GUARD_FEATURE_ID = "netfree_only_mode"
    const val ROUTE_NETWORK_ONLY_FEATURE_ID = "route_network_only"

    /** Filter modes, which can stack with each other in the slot. */
    private val FILTER_OWNERS = setOf(
        NetworkGuardOwner.APP_FIREWALL,
        NetworkGuardOwner.DNS_AD_BLOCK,
    )

    /** Blocking modes that can stack with the filters but replace each other. */
    private val LAYERED_BLOCK_OWNERS = setOf(
        NetworkGuardOwner.NETFREE_GUARD,
        NetworkGuardOwner.ROUTE_NETWORK_ONLY,
    )

    /** Owners that may share the one slot. */
    private val SHAREABLE_OWNERS = FILTER_OWNERS + LAYERED_BLOCK_OWNERS

    /** Owners allowed to request lockdown. */
    private val LOCKDOWN_CAPABLE_OWNERS =
        LAYERED_BLOCK_OWNERS + NetworkGuardOwner.DEVICE_NETWORK_BLOCK

    /**
     * Most-restrictive owner used as a report's headline label. Only matters with
     * more than one owner held; everything else reports its single owner.
     */
    private val OWNER_DOMINANCE = listOf(
        NetworkGuardOwner.DEVICE_NETWORK_BLOCK,
        NetworkGuardOwner.NETFREE_GUARD,
        NetworkGuardOwner.ROUTE_NETWORK_ONLY,
        NetworkGuardOwner.APP_FIREWALL,
        NetworkGuardOwner.DNS_AD_BLOCK,
    )

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Preference key of the feature switch each mechanism mirrors, or null for NONE. */
    private fun featureId(owner: NetworkGuardOwner): String? = when (owner) {
        NetworkGuardOwner.DNS_AD_BLOCK -> DNS_AD_BLOCK_FEATURE_ID
        NetworkGuardOwner.APP_FIREWALL -> APP_FIREWALL_FEATURE_ID
        NetworkGuardOwner.DEVICE_NETWORK_BLOCK -> DEVICE_NETWORK_BLOCK_FEATURE_ID
        NetworkGuardOwner.NETFREE_GUARD -> NETFREE_GUARD_FEATURE_ID
        NetworkGuardOwner.ROUTE_NETWORK_ONLY -> ROUTE_NETWORK_ONLY_FEATURE_ID
        NetworkGuardOwner.NONE -> null
    }

    /**
     * Returns the VPN modes holding the Always-On VPN slot, or an empty set when
     * the slot is not MiraTra's.
     *
     * Recorded owners are cleared when the slot is no longer ours; an unrecorded
     * hold is adopted from the feature switches.
     */
    fun owners(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
    ): Set<NetworkGuardOwner> {
        // A null read (below API 24, or a failing call) counts as not owned, so any recorded
        // owners are cleared below.
        val slotOwned = alwaysOnVpnPackage(dpm, admin) == context.packageName
        val recorded = recordedOwners(context)
        if (recorded.isNotEmpty()) {
            // The record no longer matches the enforced slot, so it is stale;
            // forget it so the slot becomes claimable again.
            if (!slotOwned) {
                FileLogger.log(TAG, "Recorded owners $recorded no longer hold the Always-On VPN; clearing.")
                prefs(context).edit()
                    .remove(KEY_OWNERS)
                    .remove(KEY_OWNER)
                    .also(::forgetFilterLockdown)
                    .apply()
                return emptySet()
            }
            // Recorded owners are returned without checking the feature switches.
            return recorded
        }
        return if (slotOwned) adoptExistingOwners(context) else emptySet()
    }

    /** Returns the most restrictive mode holding the slot, or [NetworkGuardOwner.NONE]. */
    fun owner(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
    ): NetworkGuardOwner = dominant(owners(context, dpm, admin))

    /** Picks the most-restrictive owner as a report's headline label. */
    private fun dominant(owners: Set<NetworkGuardOwner>): NetworkGuardOwner =
        OWNER_DOMINANCE.firstOrNull { it in owners } ?: NetworkGuardOwner.NONE

    private fun recordedOwners(context: Context): Set<NetworkGuardOwner> {
        val prefs = prefs(context)
        // An absent set falls back to the single-owner key, but a stored empty set returns empty
        // without that fallback. Values read as NONE are dropped.
        prefs.getStringSet(KEY_OWNERS, null)?.let { stored ->
            return stored.mapTo(mutableSetOf()) { NetworkGuardOwner.fromStoredValue(it) }
                .also { it.remove(NetworkGuardOwner.NONE) }
        }
        val legacy = NetworkGuardOwner.fromStoredValue(prefs.getString(KEY_OWNER, null))
        return if (legacy == NetworkGuardOwner.NONE) emptySet() else setOf(legacy)
    }

    /**
     * Reconstructs the owner set for an always-on VPN the coordinator holds but
     * has no record of, from each mode's enabled state.
     */
    private fun adoptExistingOwners(context: Context): Set<NetworkGuardOwner> {
        val prefs = prefs(context)
        // The device-wide block is adopted alone; other enabled switches are ignored, since it
        // never shares the slot.
        val blockAll = if (prefs.getBoolean(DEVICE_NETWORK_BLOCK_FEATURE_ID, false)) {
            NetworkGuardOwner.DEVICE_NETWORK_BLOCK
        } else {
            null
        }
        val adopted = if (blockAll != null) {
            mutableSetOf(blockAll)
        } else {
            SHAREABLE_OWNERS.filterTo(mutableSetOf()) { owner ->
                featureId(owner)?.let { prefs.getBoolean(it, false) } == true
            }.also { detected ->
                // Only one blocking mode can be held; route-only yields.
                if (detected.count { it in LAYERED_BLOCK_OWNERS } > 1) {
                    // NETFREE_GUARD is kept over ROUTE_NETWORK_ONLY when both switches are on.
                    detected.remove(NetworkGuardOwner.ROUTE_NETWORK_ONLY)
                }
            }
        }
        // With no switch on, nothing is recorded, so the next call tries adoption again.
        if (adopted.isEmpty()) return emptySet()
        prefs.edit()
            .putStringSet(KEY_OWNERS, adopted.mapTo(mutableSetOf()) { it.name })
            .remove(KEY_OWNER)
            .also { editor ->
                requiredTunnelMode(adopted)?.let { editor.putString(KEY_TUNNEL_MODE, it.name) }
            }
            .apply()
        FileLogger.log(TAG, "Adopted the existing Always-On VPN for $adopted.")
        return adopted
    }

    /**
     * This goes through owners(), so it can clear a stale record or adopt switches as a side
     * effect; the same holds for hasOwner and owner.
     */
    fun isOwnedBy(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        candidate: NetworkGuardOwner,
    ): Boolean = candidate in owners(context, dpm, admin)

    /** Whether any MiraTra network mode currently holds the slot. */
    fun hasOwner(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
    ): Boolean = owners(context, dpm, admin).isNotEmpty()

    /**
     * Returns the tunnel policy a combination of owners requires, or null when it
     * holds no tunnel. Blocking modes take precedence over the filters.
     */
    fun requiredTunnelMode(owners: Set<NetworkGuardOwner>): TunnelMode? = when {
        // The order of these branches is the precedence. Example: {APP_FIREWALL, DNS_AD_BLOCK,
        // NETFREE_GUARD} gives BLOCK_EVERYTHING.
        NetworkGuardOwner.DEVICE_NETWORK_BLOCK in owners -> TunnelMode.BLOCK_DEVICE
        NetworkGuardOwner.NETFREE_GUARD in owners -> TunnelMode.BLOCK_EVERYTHING
        NetworkGuardOwner.ROUTE_NETWORK_ONLY in owners -> TunnelMode.BLOCK_EXCEPT_ROUTE
        // The combined filter check has to come before the single-filter checks, or both filters
        // would map to PER_APP_FIREWALL.
        owners.containsAll(FILTER_OWNERS) -> TunnelMode.FILTER_ALL_WITH_APP_RULES
        NetworkGuardOwner.APP_FIREWALL in owners -> TunnelMode.PER_APP_FIREWALL
        NetworkGuardOwner.DNS_AD_BLOCK in owners -> TunnelMode.DNS_FILTER_ALL
        else -> null
    }

    /** Whether a mode's own enable switch is on, regardless of slot ownership. */
    fun isFeatureEnabled(context: Context, candidate: NetworkGuardOwner): Boolean {
        val id = featureId(candidate) ?: return false
        return prefs(context).getBoolean(id, false)
    }

    /**
     * Claims the Always-On VPN slot for [newOwner] and records it.
     *
     * Shareable modes stack with the shareable owners already held; a layered
     * blocking mode replaces any other layered blocking mode. Any other owner
     * takes the slot alone.
     *
     * Lockdown is applied when [lockdown] is requested or when a lockdown-capable
     * owner other than [newOwner] remains in the stack. [exemptFromLockdown] lists
     * the packages allowed around the lockdown; when null it defaults to
     * MiraTra itself for layered blocking modes and to nothing otherwise.
     */
    @Synchronized
    fun claim(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        newOwner: NetworkGuardOwner,
        lockdown: Boolean = false,
        exemptFromLockdown: Set<String>? = null,
    ): Boolean {
        // NONE is never a claimant, so every recorded owner maps to a feature switch.
        require(newOwner != NetworkGuardOwner.NONE) { "Use release() to give up the Always-On VPN" }
        require(!lockdown || newOwner in LOCKDOWN_CAPABLE_OWNERS) {
            "Only blocking modes may request lockdown"
        }

        val currentOwners = owners(context, dpm, admin)
        val nextOwners = if (newOwner in SHAREABLE_OWNERS) {
            // Non-shareable owners are dropped here. Example: held {DEVICE_NETWORK_BLOCK}, claim
            // DNS_AD_BLOCK gives {DNS_AD_BLOCK}, and the device-block switch is turned off below.
            val stacked = currentOwners.filterTo(mutableSetOf()) { it in SHAREABLE_OWNERS }
            // Only one layered blocking mode is held at a time.
            val blocks = newOwner in LAYERED_BLOCK_OWNERS
            if (blocks) stacked.removeAll(LAYERED_BLOCK_OWNERS)
            stacked.add(newOwner)
            stacked
        } else {
            setOf(newOwner)
        }
        // The next set holds at most one lockdown-capable owner, because layered blockers replace
        // each other and the device-wide block is always alone, so firstOrNull is unambiguous.
        val nextBlocker = nextOwners.firstOrNull { it in LOCKDOWN_CAPABLE_OWNERS }
        // Lockdown stays on whenever a blocking owner other than the claimant remains. Example:
        // held {NETFREE_GUARD}, claim APP_FIREWALL with lockdown=false gives {NETFREE_GUARD,
        // APP_FIREWALL}; the blocker differs from the claimant, so lockdown is true.
        val effectiveLockdown = lockdown || (nextBlocker != null && nextBlocker != newOwner)
        // By default a layered blocker exempts MiraTra, while the device-wide block exempts
        // nothing.
        val allowlist = exemptFromLockdown
            ?: if (nextBlocker != null && nextBlocker in LAYERED_BLOCK_OWNERS) {
                setOf(context.packageName)
            } else {
                emptySet()
            }

        // The slot is written before any preference, so a rejected write leaves the recorded state
        // unchanged.
        if (!applySlot(context, dpm, admin, context.packageName, effectiveLockdown, allowlist)) {
            return false
        }

        // Every claim forgets the filter lockdown record, so a later lockToTunnel writes the
        // allowlist again.
        prefs(context).edit()
            .putStringSet(KEY_OWNERS, nextOwners.mapTo(mutableSetOf()) { it.name })
            .remove(KEY_OWNER)
            .also(::forgetFilterLockdown)
            .also { editor ->
                nextOwners.mapNotNull { featureId(it) }.forEach { editor.putBoolean(it, true) }
                (currentOwners - nextOwners).mapNotNull { featureId(it) }
                    .forEach { editor.putBoolean(it, false) }
                requiredTunnelMode(nextOwners)?.let { editor.putString(KEY_TUNNEL_MODE, it.name) }
            }
            .apply()
        FileLogger.log(TAG, "Always-On VPN claimed by $newOwner; held by $nextOwners (lockdown=$effectiveLockdown).")
        return true
    }

    /**
     * Releases the claim held by [currentOwner].
     *
     * The slot is cleared only when that was the last holder. Otherwise the slot
     * stays with the remaining owners, and lockdown is cleared when they no
     * longer use it.
     *
     * Returns true only once the release takes effect; on failure the recorded
     * ownership is left unchanged.
     */
    @Synchronized
    fun release(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        currentOwner: NetworkGuardOwner,
    ): Boolean {
        // owners() may already have cleared a stale record here, in which case the release is
        // ignored.
        val currentOwners = owners(context, dpm, admin)
        if (currentOwner !in currentOwners) {
            FileLogger.log(TAG, "Ignoring release by $currentOwner; the Always-On VPN belongs to $currentOwners.")
            return false
        }
        val nextOwners = currentOwners - currentOwner
        if (nextOwners.isNotEmpty()) {
            // The slot stays with the remaining owners; the state is written only
            // after the slot change succeeds.
            val losingLockdown = currentOwner in LOCKDOWN_CAPABLE_OWNERS &&
                    nextOwners.none { it in LOCKDOWN_CAPABLE_OWNERS }
            // Only filters remain but lockdown is still on.
            val lockStranded = nextOwners.all { it in FILTER_OWNERS } && isLockdownOn(dpm, admin)
            // Example of losingLockdown: releasing NETFREE_GUARD from {NETFREE_GUARD,
            // DNS_AD_BLOCK}. Example of lockStranded: releasing APP_FIREWALL from {APP_FIREWALL,
            // DNS_AD_BLOCK} while the filter lockdown from lockToTunnel is on.
            if (losingLockdown || lockStranded) {
                // The slot stays MiraTra's and is rewritten without lockdown and with an empty
                // allowlist.
                if (!applySlot(context, dpm, admin, context.packageName, false)) {
                    FileLogger.log(
                        TAG,
                        "Could not clear lockdown for $currentOwner's release; ownership left unchanged."
                    )
                    return false
                }
                FileLogger.log(TAG, "Lockdown cleared with $currentOwner's release; $nextOwners do not use it.")
            }
            prefs(context).edit()
                .putStringSet(KEY_OWNERS, nextOwners.mapTo(mutableSetOf()) { it.name })
                .remove(KEY_OWNER)
                .also(::forgetFilterLockdown)
                .also { editor ->
                    featureId(currentOwner)?.let { editor.putBoolean(it, false) }
                    requiredTunnelMode(nextOwners)?.let { editor.putString(KEY_TUNNEL_MODE, it.name) }
                }
                .apply()
            FileLogger.log(TAG, "$currentOwner released its hold; the Always-On VPN stays with $nextOwners.")
            return true
        }
        // The last holder is leaving, so the slot is cleared entirely.
        if (!applySlot(context, dpm, admin, null, false)) {
            FileLogger.log(
                TAG,
                "Always-On VPN release by $currentOwner was rejected; preserving ownership state."
            )
            return false
        }
        // The tunnel mode is removed only when the last holder leaves; partial releases overwrite
        // it instead.
        prefs(context).edit()
            .remove(KEY_OWNERS)
            .remove(KEY_OWNER)
            .remove(KEY_TUNNEL_MODE)
            .also(::forgetFilterLockdown)
            .apply()
        FileLogger.log(TAG, "Always-On VPN released by $currentOwner.")
        return true
    }

    /**
     * Records a mode's feature switch as off without touching the slot. Does
     * nothing when the switch is already off.
     */
    fun standDown(context: Context, mechanism: NetworkGuardOwner) {
        // Only the switch changes, so a recorded owner can remain while its switch is off.
        val id = featureId(mechanism) ?: return
        val prefs = prefs(context)
        if (!prefs.getBoolean(id, false)) return
        prefs.edit().putBoolean(id, false).apply()
        FileLogger.log(TAG, "$mechanism recorded as off.")
    }

    /** The recorded tunnel policy. */
    fun tunnelMode(context: Context): TunnelMode =
        TunnelMode.fromStoredValue(prefs(context).getString(KEY_TUNNEL_MODE, null))

    /** Re-derives the recorded tunnel policy from the current owners. */
    fun syncTunnelMode(context: Context, dpm: DevicePolicyManager, admin: ComponentName) {
        // With no owners the stored mode is left as it is; clearTunnelMode removes it.
        requiredTunnelMode(owners(context, dpm, admin))?.let { setTunnelMode(context, it) }
    }

    /** Records the tunnel policy, if it differs from the stored one. */
    fun setTunnelMode(context: Context, mode: TunnelMode) {
        if (tunnelMode(context) == mode) return
        prefs(context).edit().putString(KEY_TUNNEL_MODE, mode.name).apply()
        FileLogger.log(TAG, "Tunnel mode set to $mode.")
    }

    /** Clears the recorded tunnel policy when no mechanism holds the tunnel. */
    fun clearTunnelMode(context: Context) {
        if (prefs(context).getString(KEY_TUNNEL_MODE, null) == null) return
        prefs(context).edit().remove(KEY_TUNNEL_MODE).apply()
        FileLogger.log(TAG, "Tunnel mode cleared; no mechanism holds the tunnel.")
    }

    /**
     * Locks the filter tunnel to [routedPackages], so routed apps cannot reach the
     * network while the tunnel is down. Lockdown exempts only the named packages,
     * so the slot is written with the installed packages minus the routed ones.
     *
     * Runs only on API 29+, while MiraTra holds the slot and only filter
     * modes own it.
     *
     * Returns true only when lockdown actually took effect.
     */
    @Synchronized
    fun lockToTunnel(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        routedPackages: Set<String>?,
    ): Boolean {
        // The routed set is stored before the version and ownership checks, so it is kept even
        // when locking returns false; onPackageAdded reads it. Null removes it.
        prefs(context).edit().apply {
            if (routedPackages != null) {
                putStringSet(KEY_LOCKDOWN_ROUTED, routedPackages)
            } else {
                remove(KEY_LOCKDOWN_ROUTED)
            }
        }.apply()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
        if (alwaysOnVpnPackage(dpm, admin) != context.packageName) return false
        val currentOwners = owners(context, dpm, admin)
        // Any blocking owner in the slot refuses filter lockdown, so a blocker's lockdown
        // allowlist is never overwritten here.
        if (currentOwners.isEmpty() || !currentOwners.all { it in FILTER_OWNERS }) return false
        // On failure, the applied fingerprint is dropped and any lockdown left on the slot is
        // cleared.
        val fingerprint = writeFilterLockdown(context, dpm, admin, routedPackages)
            ?: run {
                unlockFilters(context, dpm, admin)
                return false
            }
        // Written only once lockdown is actually live.
        prefs(context).edit().putString(KEY_LOCKDOWN_APPLIED, fingerprint).apply()
        return true
    }

    /**
     * Writes the filter lockdown allowlist. A null [routedPackages] means routing
     * is off, which exempts MiraTra and the Android Auto app.
     *
     * When the complete allowlist is rejected, one fallback retries with only the
     * packages that are still installed.
     *
     * Returns the allowlist fingerprint when lockdown is live, null otherwise.
     */
    private fun writeFilterLockdown(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        routedPackages: Set<String>?,
    ): String? {
        // MiraTra is added after the routed set is subtracted, so it stays exempt even if
        // routed. Example: installed {a, b, self}, routed {a, self} gives exempt {b, self}.
        val self = mapOf(context.packageName to context.applicationInfo.uid)
        var exempt = if (routedPackages != null) {
            (installedPackages(context) ?: run {
                FileLogger.log(TAG, "Installed apps could not be listed; the filter tunnel stays unlocked.")
                return null
            }) - routedPackages + self
        } else {
            self + androidAutoExemption(context)
        }
        // The fingerprint includes each UID, so a package reinstalled under a new UID changes it
        // and forces a rewrite.
        var fingerprint = fingerprintOf(exempt)
        // Skip rewriting the slot when the same exempt set is already locked.
        if (prefs(context).getString(KEY_LOCKDOWN_APPLIED, null) == fingerprint &&
            isLockdownOn(dpm, admin)
        ) {
            return fingerprint
        }
        return if (applySlot(context, dpm, admin, context.packageName, true, exempt.keys)) {
            logLocked(routedPackages, exempt.size)
            fingerprint
        } else if (routedPackages == null) {
            null
        } else {
            // The fallback lists packages again and keeps only those getApplicationInfo still
            // resolves. A second listing failure returns null.
            installedPackages(context)?.filterKeys { isInstalled(context, it) }
                ?.let { installed -> installed - routedPackages + self }
                ?.let { fallbackExempt ->
                    if (!applySlot(context, dpm, admin, context.packageName, true, fallbackExempt.keys)) {
                        return null
                    }
                    exempt = fallbackExempt
                    fingerprint = fingerprintOf(exempt)
                    logLocked(routedPackages, exempt.size)
                    fingerprint
                }
        }
    }

    /** Fingerprints the exempt `packageName=uid` map so changes are detectable. */
    private fun fingerprintOf(exempt: Map<String, Int>): String =
        "${exempt.size}:${exempt.map { "${it.key}=${it.value}" }.sorted().hashCode()}"

    private fun logLocked(routedPackages: Set<String>?, exemptCount: Int) {
        val routed = routedPackages?.let { "${it.size} routed app(s)" } ?: "every app"
        FileLogger.log(
            TAG,
            "Filter tunnel locked: routed apps lose the network while the tunnel is down ($routed, $exemptCount exempt).",
        )
    }

    private fun isLockdownOn(dpm: DevicePolicyManager, admin: ComponentName): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                runCatching { dpm.isAlwaysOnVpnLockdownEnabled(admin) }.getOrDefault(false)

    /**
     * Reconciles the filter lockdown allowlist when a package is installed while
     * the per-app firewall runs.
     *
     * A routed app being installed again requires a rebuild; any other new
     * package re-applies the lockdown on API 29+ when MiraTra is device owner
     * and lockdown is on.
     */
    @Synchronized
    fun onPackageAdded(context: Context, packageName: String): TunnelRefresh {
        // Only the per-app firewall mode reacts to installs.
        if (tunnelMode(context) != TunnelMode.PER_APP_FIREWALL) return TunnelRefresh.NONE
        // No routed record means routing was off or a claim or release since has forgotten it.
        val routed = prefs(context).getStringSet(KEY_LOCKDOWN_ROUTED, null)?.toSet()
            ?: return TunnelRefresh.NONE
        if (packageName in routed) {
            FileLogger.log(
                TAG,
                "A routed app was installed again; the firewall interface has to be rebuilt."
            )
            return TunnelRefresh.REBUILD
        }

        // RECHECK is returned whenever the allowlist cannot be rewritten here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return TunnelRefresh.RECHECK

        val dpm = context.getSystemService(DevicePolicyManager::class.java)
            ?: return TunnelRefresh.RECHECK
        if (!runCatching { dpm.isDeviceOwnerApp(context.packageName) }.getOrDefault(false)) {
            return TunnelRefresh.RECHECK
        }
        val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
        if (!isLockdownOn(dpm, admin)) return TunnelRefresh.RECHECK

        // Rewrite the allowlist so the new package is exempted.
        lockToTunnel(context, dpm, admin, routed)
        // The lockToTunnel result is not used; the tunnel re-checks either way.
        return TunnelRefresh.RECHECK
    }

    /** What a package change requires of the tunnel. */
    enum class TunnelRefresh {
        NONE,

        /** The tunnel should re-check its state. */
        RECHECK,

        /** The firewall has to rebuild its interface. */
        REBUILD,
    }

    /** Forgets the applied lockdown and clears lockdown from the slot if it is on. */
    private fun unlockFilters(context: Context, dpm: DevicePolicyManager, admin: ComponentName) {
        prefs(context).edit().remove(KEY_LOCKDOWN_APPLIED).apply()
        // Lockdown is cleared only when it is on, and the log is written only when that succeeds.
        if (isLockdownOn(dpm, admin) && applySlot(context, dpm, admin, context.packageName, false)) {
            FileLogger.log(TAG, "Filter lockdown could not be applied; the tunnel runs unlocked.")
        }
    }

    /**
     * Lists the installed packages with their UIDs, or null when they cannot be
     * listed or the list is empty.
     */
    private fun installedPackages(context: Context): Map<String, Int>? =
        runCatching {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 replaced the int flags overload; 0 requests no extra data.
                context.packageManager.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstalledApplications(0)
            }).associate { it.packageName to it.uid }
        }.onFailure { FileLogger.log(TAG, "Unable to list installed apps: ${it.javaClass.simpleName}") }
            .getOrNull()
            ?.takeIf { it.isNotEmpty() }

    /**
     * A lookup that throws is read as not installed.
     */
    private fun isInstalled(context: Context, packageName: String): Boolean =
        runCatching { context.packageManager.getApplicationInfo(packageName, 0) }.isSuccess

    /** Android Auto's package with its UID, or an empty map when it is not installed. */
    private fun androidAutoExemption(context: Context): Map<String, Int> =
        runCatching {
            val info = context.packageManager.getApplicationInfo("com.google.android.projection.gearhead", 0)
            mapOf("com.google.android.projection.gearhead" to info.uid)
        }.getOrElse { emptyMap() }

    /**
     * This runs on every claim and release, so the routed set and the fingerprint never outlive an
     * ownership change.
     */
    private fun forgetFilterLockdown(editor: SharedPreferences.Editor) {
        editor.remove(KEY_LOCKDOWN_ROUTED)
        editor.remove(KEY_LOCKDOWN_APPLIED)
    }

    /**
     * Returns the enforced Always-On VPN package when it is held by something
     * other than MiraTra, or null when MiraTra holds it or none is set.
     */
    fun foreignAlwaysOnVpnPackage(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
    ): String? = alwaysOnVpnPackage(dpm, admin)?.takeIf { it != context.packageName }

    private fun alwaysOnVpnPackage(
        dpm: DevicePolicyManager,
        admin: ComponentName,
    ): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return null
        return runCatching { dpm.getAlwaysOnVpnPackage(admin) }
            .getOrNull()
    }

    /**
     * Sets (or clears, when [packageName] is null) the single Always-On VPN slot,
     * applying a lockdown flag on API 29+ and mapping it to false on older devices.
     */
    private fun applySlot(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        packageName: String?,
        lockdown: Boolean,
        lockdownAllowlist: Set<String> = emptySet(),
    ): Boolean {
        // Below API 24 every claim and release fails, since the slot cannot be written.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        return runCatching {
            when {
                packageName == null -> dpm.setAlwaysOnVpnPackage(admin, null, false)
                lockdown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
                    dpm.setAlwaysOnVpnPackage(admin, packageName, true, lockdownAllowlist)
                // Below API 29 a lockdown request is downgraded, and the write still counts as
                // success.
                lockdown -> {
                    FileLogger.log(TAG, "Lockdown skipped below API 29; the blocking tunnel is the only enforcement.")
                    dpm.setAlwaysOnVpnPackage(admin, packageName, false)
                }
                else -> dpm.setAlwaysOnVpnPackage(admin, packageName, false)
            }
            // This runs inside runCatching, so an exception here also makes the write report
            // failure.
            ProjectionDiagnostics.logSlotWritten(
                context,
                packageName,
                lockdown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q,
                lockdownAllowlist,
            )
        }.onFailure {
            FileLogger.log(TAG, "Unable to set the Always-On VPN package: ${it.message}")
        }.isSuccess
    }
}
