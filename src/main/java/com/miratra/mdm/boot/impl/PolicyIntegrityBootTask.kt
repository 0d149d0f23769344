package com.miratra.mdm.boot.impl

import android.content.Context
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.boot.api.BootTask
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.impl.FrpAccountsRepair
import com.miratra.mdm.features.impl.PlayStoreBlockRepair
import com.miratra.mdm.features.impl.WebViewProviderReleaseRepair
import com.miratra.mdm.kiosk.manager.KioskLockManager
import com.miratra.mdm.security.SelfUninstallGuard
import com.miratra.mdm.utils.FileLogger
import com.miratra.mdm.utils.VpnConfigRestrictionGuard
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The policy-integrity task.
 *
 * After boot, checks the policies this app enforces and re-applies the ones that drifted:
 * the VPN-config restriction, self-uninstall and user-control protection, the kiosk
 * component state, the lock task policy, the Play Store block, package suspensions,
 * apps added by a system update, the app blocks, FRP accounts and the WebView provider.
 * Each step logs its failures instead of throwing out of boot.
 */
class PolicyIntegrityBootTask @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val kioskLockManager: KioskLockManager,
    private val selfUninstallGuard: SelfUninstallGuard,
    private val restrictionCoordinator: AppRestrictionCoordinator,
    private val blockedAppEnforcer: BlockedAppEnforcer,
    private val systemUpdateAppBlocker: SystemUpdateAppBlocker,
    private val playStoreBlockRepair: PlayStoreBlockRepair,
    private val webViewProviderReleaseRepair: WebViewProviderReleaseRepair,
    private val frpAccountsRepair: FrpAccountsRepair,
) : BootTask {

    /**
     * The kiosk setting is read once here, so the component realignment and the lock-task branch
     * below both act on the same value.
     */
    override suspend fun onBootCompleted() {
        // Closes a VPN consent window that was left open before the reboot.
        restoreVpnConfigRestriction()

        // Enforce only runs when the guard reports it inactive. The user-control protection below
        // is applied on every boot either way.
        if (!selfUninstallGuard.isEnforced()) {
            FileLogger.log(TAG, "Self-uninstall protection was not active after boot. Reapplying.")
            selfUninstallGuard.enforce()
        }

        selfUninstallGuard.ensureUserControlProtection()

        val kioskEnabled = settingsRepository.isKioskModeEnabled()

        // Bring the kiosk component state back into line with the kiosk setting.
        val componentEnabled = kioskLockManager.isKioskComponentEnabled()
        // Only a mismatch is logged and realigned; a matching state is left untouched.
        if (componentEnabled != kioskEnabled) {
            FileLogger.log(
                TAG,
                "Kiosk component state drifted (component=$componentEnabled, setting=$kioskEnabled). " +
                    "Realigning.",
            )
            kioskLockManager.reconcileKioskComponentState(kioskEnabled)
        }

        // Runs whatever the kiosk setting is, unlike the lock-task step below.
        kioskLockManager.reapplyPersistentPreferredActivities()

        if (kioskEnabled) {
            reapplyLockTaskPolicy()
        } else {
            // With kiosk mode off, the assistant block is released instead of the lock task policy
            // being re-applied.
            kioskLockManager.releaseAssistantBlock()
        }

        // Runs before reconcileSuspensions, so the reconcile and its Play Store check see the
        // block after any move to suspension.
        upgradePlayStoreBlock()

        playStoreBlockRepair.repairIfOpen("boot")

        reconcileSuspensions()

        // Look for apps that a system update added.
        runCatching { systemUpdateAppBlocker.checkAfterBoot() }
            .onFailure {
                FileLogger.log(TAG, "Could not check for apps added by a system update: ${it.message}")
            }

        // Runs after the system-update check above.
        reenforceBlocks()

        frpAccountsRepair.repairIfDrifted("boot")

        // Runs after the blocked-apps enforcement above.
        webViewProviderReleaseRepair.releaseIfStranded("boot")
    }

    /**
     * Re-applies the lock task packages and the kiosk mode features. Failures are logged,
     * never thrown out of boot.
     */
    private suspend fun reapplyLockTaskPolicy() {
        // Both calls share one runCatching, so if setLockTaskPackages throws,
        // enableKioskModeFeatures is skipped for this boot.
        runCatching {
            kioskLockManager.setLockTaskPackages()
            kioskLockManager.enableKioskModeFeatures()
        }.onFailure {
            FileLogger.log(TAG, "Could not re-apply the kiosk lock policy after boot: ${it.message}")
        }
    }

    private fun restoreVpnConfigRestriction() {
        // Returns early when no lift is outstanding, so a normal boot logs nothing here.
        if (!VpnConfigRestrictionGuard.isLiftOutstanding(context)) return

        FileLogger.log(
            TAG,
            "A VPN consent window was still open after boot. Closing it.",
        )
        // A false result is only logged; boot carries on.
        if (!VpnConfigRestrictionGuard.reassertIfLifted(context)) {
            FileLogger.log(TAG, "Could not restore the VPN settings restriction after boot.")
        }
    }

    /** A broken block-reassert is reported, never thrown out of boot. */
    private suspend fun reenforceBlocks() {
        runCatching { blockedAppEnforcer.enforce() }
            .onSuccess { result ->
                if (result.reapplied.isNotEmpty()) {
                    // This and the failure log below are independent, so one enforce result can
                    // produce both lines.
                    FileLogger.log(
                        TAG,
                        "Re-applied the block on ${result.reapplied.size} package(s) " +
                            "that came back after boot.",
                    )
                }
                if (!result.isSuccess) {
                    FileLogger.log(
                        TAG,
                        "${result.failedToBlock.size} package(s) are on the block list but " +
                            "could not be blocked after boot.",
                    )
                }
            }
            .onFailure {
                FileLogger.log(TAG, "Could not re-assert app blocks after boot: ${it.message}")
            }
    }

    /** Moves a Play Store block from hiding to suspension, logging when it did. */
    private suspend fun upgradePlayStoreBlock() {
        runCatching { restrictionCoordinator.upgradePlayStoreBlockToSuspension() }
            .onSuccess {
                // True only when a move from hiding to suspension actually happened; false means
                // nothing to log.
                if (it) {
                    FileLogger.log(
                        TAG,
                        "Play Store block moved from hiding to suspension; its services are " +
                            "reachable again.",
                    )
                }
            }
            .onFailure {
                FileLogger.log(TAG, "Could not upgrade the Play Store block after boot: ${it.message}")
            }
    }

    /** A reported-but-failed suspend is logged, not hidden. */
    private suspend fun reconcileSuspensions() {
        // Captured before the reconcile runs.
        val playStoreRequestedBefore = restrictionCoordinator.isPlayStoreUiBlockRequested()

        runCatching { restrictionCoordinator.reconcile() }
            .onSuccess { result ->
                if (!result.isSuccess) {
                    FileLogger.log(
                        TAG,
                        "Suspension reconcile after boot left ${result.failedToSuspend.size} package(s) " +
                            "unsuspended and ${result.failedToUnsuspend.size} still suspended.",
                    )
                }
                // Only checked when the reconcile itself succeeded.
                if (
                    playStoreRequestedBefore &&
                    !restrictionCoordinator.isPlayStoreActuallySuspended() &&
                    !restrictionCoordinator.isPlayStoreHideFallbackActive()
                ) {
                    // An active hide fallback counts as blocked, so this fires only when the block
                    // was requested before the reconcile and the store is neither suspended nor
                    // hidden.
                    FileLogger.log(TAG, "Play Store UI block is on but the store is not suspended after boot.")
                }
            }
            .onFailure {
                // A thrown reconcile also skips the Play Store check above.
                FileLogger.log(TAG, "Could not reconcile suspension state after boot: ${it.message}")
            }
    }

    private companion object {
        const val TAG = "PolicyIntegrityBootTask"
    }
}
