/*
 * Applies a batch of changed protection toggles to the device policy and saves each one's state,
 * reporting follow-up needs back through shared holders. The caller passes in Ref flags, a message
 * holder and a mutable set of released Play Store block ids, and reads them after invoke has
 * written to them. Each toggle takes one of three paths, depending on which id set of the view
 * model it belongs to. Only the verified path keeps going after a failed apply. The finally block
 * always runs after the loop, so a Play Store block chosen by the view model is re-applied even
 * when an earlier toggle threw.
 */
package com.miratra.mdm.ui.screens.settings

import com.miratra.mdm.R
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.impl.BlockPlayStoreCompletelyFeature
import com.miratra.mdm.features.impl.BlockPlayStoreFeature
import com.miratra.mdm.utils.log.Log
import kotlin.Result
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * Anwenden aller geänderten Sperr-Schalter. Geprüfte Sperren werden ZUERST
 * angewandt und erst bei Erfolg gespeichert; schlägt eine fehl, wird der vorige
 * Stand gespeichert und die übrigen Sperren werden trotzdem angewandt.
 * Zum Schluss wird – auch nach einem Fehler – eine noch aktive Play-Store-Sperre
 * erneut angewandt.
 */
internal class SaveChangesCoroutine(
    private val changedProtectionToggles: List<FeatureToggle>,
    private val viewModel: SettingsViewModel,
    private val stateToSave: SettingsUiState,
    private val releasedPlayStoreBlocks: MutableSet<String>,
    private val playStoreNeedsReboot: Ref.BooleanRef,
    private val playStoreReleaseNeedsReboot: Ref.BooleanRef,
    private val playStoreRestartRecommended: Ref.BooleanRef,
    private val unverifiedPolicyMessage: Ref.ObjectRef<String>
) {
    /**
     * Toggles are processed in list order. A throw in the first or third branch leaves later
     * toggles neither applied nor saved; the finally block still runs, and the exception then
     * propagates to the caller.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
                        changedProtectionToggles.forEach { toggle ->
                            val feature = toggle.feature
                            // Only enabling an immediate VPN-owner feature saves before applying.
                            // Disabling one falls through to the checks below.
                            if (feature.id in viewModel.immediateVpnOwnerFeatureIds && toggle.isEnabled) {
                                // Erst speichern, dann anwenden; misslingt das Anwenden,
                                // wird der Schalter wieder ausgeschaltet gespeichert.
                                viewModel.settingsRepository.setFeatureState(feature.id, true)
                                Result.runCatching {
                                    feature.applyPolicy(viewModel.context, viewModel.dpm, viewModel.getAdminComponentName(), true)
                                }.onFailure { error ->
                                    viewModel.settingsRepository.setFeatureState(feature.id, false)
                                    // Rethrowing ends the loop, so the remaining toggles are
                                    // skipped and only the finally block still runs.
                                    throw error
                                }
                            } else if (feature.id in viewModel.verifiedPolicyFeatureIds) {
                                // A feature missing from the initial snapshot counts as previously
                                // off, so a failed apply saves it as off.
                                val previousState = viewModel.initialProtectionTogglesState[feature.id] ?: false
                                // Whether the store is really suspended right now decides
                                // below if a restart is recommended after the release.
                                val wasSuspended = if (feature.id == BlockPlayStoreFeature.id && !toggle.isEnabled) {
                                    // This check runs before applyPolicy, so it sees the state
                                    // before the release. Any error from it counts as not
                                    // suspended.
                                    Result.runCatching {
                                        viewModel.restrictionCoordinator.isPlayStoreActuallySuspended()
                                    }.getOrDefault(false)
                                } else {
                                    false
                                }
                                // Failures here are caught, so a refused verified policy never
                                // stops the remaining toggles.
                                Result.runCatching {
                                    feature.applyPolicy(viewModel.context, viewModel.dpm, viewModel.getAdminComponentName(), toggle.isEnabled)
                                }.onSuccess {
                                    viewModel.settingsRepository.setFeatureState(feature.id, toggle.isEnabled)
                                    // Das Verstecken greift erst nach einem Neustart.
                                    if (feature.id == BlockPlayStoreFeature.id && toggle.isEnabled &&
                                        viewModel.restrictionCoordinator.isPlayStoreHideFallbackActive()
                                    ) {
                                        playStoreNeedsReboot.element = true
                                    }
                                    // The ids of switched-off Play Store blocks are recorded here,
                                    // and playStoreBlockToReapply later receives them to pick a
                                    // block to restore.
                                    if (!toggle.isEnabled && feature.id in viewModel.playStoreBlockIds) {
                                        releasedPlayStoreBlocks.add(feature.id)
                                    }
                                    if (feature.id == BlockPlayStoreFeature.id && !toggle.isEnabled) {
                                        // Example: turning BlockPlayStoreFeature off while the
                                        // store was suspended and no release is pending sets only
                                        // playStoreRestartRecommended. With a pending release,
                                        // only playStoreReleaseNeedsReboot is set.
                                        if (viewModel.restrictionCoordinator.isPlayStoreReleasePending()) {
                                            playStoreReleaseNeedsReboot.element = true
                                        } else if (wasSuspended) {
                                            playStoreRestartRecommended.element = true
                                        }
                                    }
                                }.onFailure { error ->
                                    // Der Schalter wird auf dem vorigen Stand gespeichert,
                                    // damit er keine Sperre zeigt, die gar nicht aktiv ist.
                                    Log.w("SettingsVM", "Policy ${feature.id} was not applied", error)
                                    viewModel.settingsRepository.setFeatureState(feature.id, previousState)
                                    val messageRes = (error as? PolicyRefusedException)?.messageRes
                                        ?: R.string.settings_error_policy_not_applied
                                    // Each failure overwrites the message, so after several
                                    // failures the caller sees only the last one. A
                                    // PolicyRefusedException supplies its own string resource; any
                                    // other error gets the generic one.
                                    unverifiedPolicyMessage.element = viewModel.context.getString(messageRes)
                                }
                            } else {
                                // Other features are applied before saving. If applyPolicy throws,
                                // the stored state stays unchanged and the exception leaves the
                                // loop.
                                feature.applyPolicy(viewModel.context, viewModel.dpm, viewModel.getAdminComponentName(), toggle.isEnabled)
                                viewModel.settingsRepository.setFeatureState(feature.id, toggle.isEnabled)
                            }
                        }
        } finally {
                        // Switching one Play Store block off can release the other one
                        // as well; put the remaining block back right away.
                        viewModel.playStoreBlockToReapply(stateToSave, changedProtectionToggles, releasedPlayStoreBlocks)?.let { olsoBlocker ->
                            Log.i("SettingsVM", "Re-applying ${olsoBlocker.id}: the other Play Store block was switched off")
                            // A null result from playStoreBlockToReapply skips the re-apply.
                            // Errors from applyPolicy are caught here, so they do not replace an
                            // exception already leaving the try block.
                            Result.runCatching {
                                olsoBlocker.applyPolicy(viewModel.context, viewModel.dpm, viewModel.getAdminComponentName(), true)
                            }.onSuccess {
                                viewModel.settingsRepository.setFeatureState(olsoBlocker.id, true)
                                // Das Verstecken greift erst nach einem Neustart.
                                if (olsoBlocker.id == BlockPlayStoreFeature.id &&
                                    viewModel.restrictionCoordinator.isPlayStoreHideFallbackActive()
                                ) {
                                    playStoreNeedsReboot.element = true
                                }
                                // Die vollständige Sperre ist wieder aktiv.
                                if (olsoBlocker.id == BlockPlayStoreCompletelyFeature.id) {
                                    // This clears a restart recommendation set earlier in the same
                                    // run, when BlockPlayStoreFeature was released.
                                    playStoreRestartRecommended.element = false
                                }
                            }.onFailure { error ->
                                Log.w("SettingsVM", "Policy ${olsoBlocker.id} could not be applied again", error)
                                // A failed re-apply is saved as off, whereas the verified branch
                                // restores the previous state.
                                viewModel.settingsRepository.setFeatureState(olsoBlocker.id, false)
                                val messageRes = (error as? PolicyRefusedException)?.messageRes
                                    ?: R.string.settings_error_policy_not_applied
                                unverifiedPolicyMessage.element = viewModel.context.getString(messageRes)
                            }
                        }
        }
    }
}
