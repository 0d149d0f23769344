/*
 * Draws one row of a lazy list of firewall apps. invoke hands the list's call to the content
 * lambda, which takes the app at the given index and derives its card values from the shared
 * FirewallUiState. Monitor membership, QUIC and DoT blocking, policy mode and active track are all
 * looked up by package name, and the rule count scans every rule. Four per-item callbacks go to
 * FirewallAppCard along with these values.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import com.miratra.mdm.firewall.model.FirewallPolicyMode

/**
 * index must lie within items, or the lookup throws IndexOutOfBoundsException. A package missing
 * from policyModeMap shows as MONITOR_ONLY.
 */
class FirewallAppItemContent16(
    val items: List<FirewallAppItem>,
    val state: FirewallUiState,
    val viewModel: FirewallViewModel,
    val onOpenTracks: () -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    // Item body; the lazy list calls it through its compiled (scope, index, composer, changed) form.
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val item = items[index]
        val inMonitor =
            state.draftSelectedPackages.contains(item.packageName)
        val effectiveMode =
            state.policyModeMap[item.packageName] ?: FirewallPolicyMode.MONITOR_ONLY
        val blockQuicForApp =
            state.draftBlockQuicPackages.contains(item.packageName)
        val blockDotForApp =
            state.draftBlockDotPackages.contains(item.packageName)
        val ruleCountForApp =
            state.rules.count { it.packageName == item.packageName }
        val onRemoveFromMonitor =
            remember(
                viewModel,
                item,
            ) {
                // remember keyed on viewModel and item returns the same callback object on each
                // recomposition, until either key changes; the three callbacks below follow the
                // same rule.
                Item16Action2(viewModel, item)
            }
        val onSetEffectiveMode =
            remember(
                viewModel,
                item,
            ) {
                Item16Action3(viewModel, item)
            }
        val onSetBlockQuic =
            remember(
                viewModel,
                item,
            ) {
                Item16Action4(viewModel, item)
            }
        val onSetBlockDot =
            remember(
                viewModel,
                item,
            ) {
                Item16Action5(viewModel, item)
            }
        FirewallAppCard(
            item = item,
            inMonitor = inMonitor,
            effectiveMode = effectiveMode,
            blockQuic = blockQuicForApp,
            blockDot = blockDotForApp,
            ruleCount = ruleCountForApp,
            onRemoveFromMonitor = onRemoveFromMonitor,
            onSetEffectiveMode = onSetEffectiveMode,
            onSetBlockQuic = onSetBlockQuic,
            onSetBlockDot = onSetBlockDot,
            activeTrack =
            state.packageTrackMap[item.packageName],
            onOpenTracks = onOpenTracks,
        )
    }

    /**
     * The cast holds only if content is a ComposableLambda at runtime; otherwise invoke throws
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        (content as ComposableLambda).invoke(scope, index, composer, changed)
    }
}
