/*
 * Orders apps by blacklist membership, reading the current UI state's blacklist on every
 * comparison.
 */
package com.miratra.mdm.ministore.ui

import androidx.compose.runtime.State
import com.miratra.mdm.ministore.data.ManagedInstalledApp

// Descending on blacklist membership, so blacklisted apps come first.
internal class BlacklistedFirstComparator(
    private val state: State<MiniStoreUiState>,
) : Comparator<ManagedInstalledApp> {

    /**
     * The arguments are swapped because false sorts before true; equal membership returns 0.
     */
    override fun compare(a: ManagedInstalledApp, b: ManagedInstalledApp): Int =
        compareValues(
            state.value.blacklist.contains(b.packageName),
            state.value.blacklist.contains(a.packageName),
        )
}
