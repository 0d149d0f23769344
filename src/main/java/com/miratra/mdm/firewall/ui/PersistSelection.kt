/*
 * Commits the firewall editor's draft selection. It keeps only eligible packages, writes the
 * selection, each package's policy mode and its transport flags to the repository, and then syncs
 * the UI state to the saved result. If the feature is off or VPN consent is still pending, it
 * reports that and returns without touching the service. Otherwise it sends the VPN service a
 * reload or rebuild intent and reports the outcome, adding a note with the count of dropped
 * packages.
 */
package com.miratra.mdm.firewall.ui

import android.content.Intent
import android.net.VpnService

import androidx.core.content.ContextCompat

import com.miratra.mdm.features.impl.BlockInternetVpnFeature
import com.miratra.mdm.firewall.model.FirewallPolicyMode
import com.miratra.mdm.services.BlockerVpnService

import kotlinx.coroutines.flow.update

internal suspend fun FirewallViewModel.persistSelection(state: FirewallUiState) {
    val eligibleSelected = state.draftSelectedPackages
        .filterTo(linkedSetOf()) { packageName ->
            val app = state.apps.firstOrNull { it.packageName == packageName }
            // A package is kept if its app is eligible or it was already saved, so saved entries
            // survive even when they are missing from apps.
            app?.isFirewallEligible == true || packageName in state.savedSelectedPackages
        }
    // Example: 5 drafted and 4 kept gives 1 skipped, which is reported in the suffix.
    val ineligibleSkippedCount = state.draftSelectedPackages.size - eligibleSelected.size
    val selectionChanged = eligibleSelected != state.savedSelectedPackages
    repository.replaceSelectedPackages(eligibleSelected)
    // Save per-app modes and transport options
    eligibleSelected.forEach { packageName ->
        repository.updatePolicyMode(packageName, state.policyModeMap[packageName] ?: FirewallPolicyMode.MONITOR_ONLY)
        repository.updateTransportOptions(
            packageName = packageName,
            blockQuic = packageName in state.draftBlockQuicPackages,
            blockDot = packageName in state.draftBlockDotPackages
        )
    }
    _uiState.update {
        it.copy(
            savedSelectedPackages = eligibleSelected,
            draftSelectedPackages = eligibleSelected,
            policyModeMap = it.policyModeMap.filterKeys { k -> k in eligibleSelected },
            hasDraftChanges = false,
            saving = false
        )
    }
    val skippedSuffix = if (ineligibleSkippedCount > 0) {
        " $ineligibleSkippedCount אפליקציות עם UID משותף הוסרו מהבחירה."
    } else {
        ""
    }
    if (!settingsRepository.getFeatureState(BlockInternetVpnFeature.id)) {
        _uiState.update {
            it.copy(statusMessage = "המדיניות נשמרה. הפעל את חומת האש מהמתג בראש המסך.$skippedSuffix")
        }
        return
    }
    // A non-null consent intent means VPN permission is not yet granted, so the service is not
    // started.
    if (VpnService.prepare(context) != null) {
        _uiState.update {
            it.copy(statusMessage = "המדיניות נשמרה. יש לאשר הרשאת VPN.$skippedSuffix")
        }
        return
    }
    val routeId = settingsRepository.getNetworkOnlyRouteId()
    val action = when {
        // Reloads only when the saved set is unchanged and no network-only route id is stored; any
        // other case rebuilds the interface.
        !selectionChanged && routeId == null -> "com.miratra.mdm.firewall.ACTION_RELOAD_RULES"
        else -> "com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE"
    }
    val intent = Intent(context, BlockerVpnService::class.java).apply { this.action = action }
    ContextCompat.startForegroundService(context, intent)
    val message = when {
        // An empty selection is reported ahead of the action-specific messages.
        eligibleSelected.isEmpty() -> "לא נבחרה אפליקציה כשירה; שירות חומת האש יכובה."
        action == "com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE" -> "המדיניות נשמרה וה-VPN נבנה מחדש."
        else -> "המדיניות נשמרה והכללים עודכנו בלי להפעיל מחדש את ה-VPN."
    }
    _uiState.update { it.copy(statusMessage = "$message$skippedSuffix") }
}
