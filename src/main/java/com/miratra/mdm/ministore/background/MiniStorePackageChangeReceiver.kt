/*
 * Filters package broadcasts down to added, replaced and removed events for other apps, then
 * passes each one to the mini-store scheduler obtained through a Hilt entry point. For events
 * other than removal, it starts separate IO coroutines that reapply suspension and blocking to
 * that one package. A first install also asks NetworkGuardCoordinator whether the VPN tunnel needs
 * rebuilding or rechecking, applies embedded routes and runs the system update check. Each
 * coroutine catches and logs its own failure, so one failing step neither stops the others nor
 * crashes the receiver. onReceive returns before the coroutines finish, and nothing here orders
 * them against each other.
 */
package com.miratra.mdm.ministore.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.core.content.ContextCompat
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.network.ProjectionDiagnostics
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier
import com.miratra.mdm.routes.domain.enforceOnNewPackage
import com.miratra.mdm.services.BlockerVpnService
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reacts to packages being added, replaced or removed: queues the change for the mini-store
 * scheduler and reapplies suspension, block, route and firewall state to the affected package.
 */
class MiniStorePackageChangeReceiver : BroadcastReceiver() {

    /**
     * On an app update the platform sends REMOVED with EXTRA_REPLACING, then ADDED with
     * EXTRA_REPLACING, then REPLACED. REMOVED is dropped below. ADDED and REPLACED are each
     * enqueued and reconciled, so the scheduler sees the update twice. Both skip the install-only
     * branch.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        if (action !in SUPPORTED_ACTIONS) return

        // Ignore events without a package name and events for this app itself.
        val packageName = intent.data?.schemeSpecificPart
            ?.takeIf { it.isNotBlank() }
            ?: return
        if (packageName == context.packageName) return

        // A REMOVED that is really the first half of an update is skipped.
        val isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
        // Without this early return, the scheduler would be told that a package was removed even
        // though it is about to come back.
        if (action == Intent.ACTION_PACKAGE_REMOVED && isReplacing) return

        if (packageName == "com.google.android.projection.gearhead") {
            ProjectionDiagnostics.logPackageEvent(context, action)
        }

        // The entry point is resolved from the application context on every broadcast, which
        // requires the Hilt application component to exist by then.
        val entryPoint = EntryPointAccessors.fromApplication(
            context.applicationContext,
            MiniStorePackageChangeEntryPoint::class.java,
        )
        // Enqueueing happens synchronously, before any coroutine starts, and it is the only step
        // that removals reach.
        entryPoint.scheduler().enqueuePackageChanged(
            packageName = packageName,
            action = action,
            isReplacing = isReplacing,
        )

        // Reapply any suspension to a package that was added or updated.
        if (action != Intent.ACTION_PACKAGE_REMOVED) {
            reconcileSuspension(entryPoint.restrictionCoordinator(), packageName)
        }

        // Reapply any block to a package that was added or updated.
        if (action != Intent.ACTION_PACKAGE_REMOVED) {
            enforceBlock(entryPoint.blockedAppEnforcer(), packageName)
        }

        // Only a genuine first install gets here, so updates never trigger the firewall, route or
        // system update checks.
        if (action == Intent.ACTION_PACKAGE_ADDED && !isReplacing) {
            // Let the firewall decide whether the VPN interface must be rebuilt or rechecked
            // for the new package, and start the VPN service accordingly if it is prepared.
            val appContext = context.applicationContext
            // The coroutine captures appContext rather than the receiver's context because it may
            // keep running after onReceive returns.
            CoroutineScope(Dispatchers.IO).launch {
                runCatching {
                    val refresh = NetworkGuardCoordinator
                        .onPackageAdded(appContext, packageName)
                    // NONE maps to null, so no service intent is sent.
                    val vpnAction = when (refresh) {
                        NetworkGuardCoordinator.TunnelRefresh.REBUILD ->
                            "com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE"
                        NetworkGuardCoordinator.TunnelRefresh.RECHECK ->
                            "com.miratra.mdm.firewall.ACTION_START"
                        NetworkGuardCoordinator.TunnelRefresh.NONE -> null
                    }
                    // VpnService.prepare returns null only when this app already holds VPN
                    // consent. Without consent, the refresh is dropped instead of prompting the
                    // user.
                    if (vpnAction != null && VpnService.prepare(appContext) == null) {
                        ContextCompat.startForegroundService(
                            appContext,
                            Intent(
                                appContext,
                                BlockerVpnService::class.java,
                            ).setAction(vpnAction),
                        )
                    }
                }.onFailure { Log.w(TAG, "Firewall refresh failed for $packageName: ${it.message}") }
            }

            enforceEmbeddedRoute(entryPoint.embeddedRouteApplier(), packageName)

            // The blocker is fetched on the calling thread, before launch, so an entry point
            // failure here is not caught by the runCatching below.
            val blocker = entryPoint.systemUpdateAppBlocker()
            CoroutineScope(Dispatchers.IO).launch {
                runCatching { blocker.onPackageAdded(packageName) }
                    .onFailure { Log.w(TAG, "System app check failed for $packageName: ${it.message}") }
            }
        }
    }

    /**
     * enforceOnNewPackage is an extension function imported from the routes domain package, not a
     * member of EmbeddedRouteApplier.
     */
    private fun enforceEmbeddedRoute(applier: EmbeddedRouteApplier, packageName: String) {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { applier.enforceOnNewPackage(packageName) }
                .onFailure { Log.w(TAG, "Route enforcement failed for $packageName: ${it.message}") }
        }
    }

    /**
     * A result with isSuccess false is logged without a throwable, which keeps an unsuccessful
     * enforcement distinguishable in logs from a thrown exception.
     */
    private fun enforceBlock(enforcer: BlockedAppEnforcer, packageName: String) {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { enforcer.enforce(setOf(packageName)) }
                .onSuccess { result ->
                    if (!result.isSuccess) {
                        Log.w(TAG, "Could not restore the block on $packageName after a package change")
                    }
                }
                .onFailure { Log.w(TAG, "Block enforcement failed for $packageName", it) }
        }
    }

    /**
     * Follows the same pattern as enforceBlock, passing a one-element set so the coordinator
     * reconciles only the changed package.
     */
    private fun reconcileSuspension(coordinator: AppRestrictionCoordinator, packageName: String) {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { coordinator.reconcile(setOf(packageName)) }
                .onSuccess { result ->
                    if (!result.isSuccess) {
                        Log.w(
                            TAG,
                            "Could not restore suspension for $packageName after a package change",
                        )
                    }
                }
                .onFailure { Log.w(TAG, "Suspension reconcile failed for $packageName", it) }
        }
    }

    companion object {
        private const val TAG = "PackageChangeReceiver"

        /**
         * Actions outside this set return immediately, before the entry point is resolved or
         * anything is enqueued.
         */
        private val SUPPORTED_ACTIONS = setOf(
            Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_REPLACED,
            Intent.ACTION_PACKAGE_REMOVED,
        )
    }
}
