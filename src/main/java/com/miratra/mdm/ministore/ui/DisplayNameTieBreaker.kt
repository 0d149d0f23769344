/*
 * Falls back to case-insensitive display name order only when the wrapped comparator reports a
 * tie.
 */
package com.miratra.mdm.ministore.ui

import com.miratra.mdm.ministore.data.ManagedInstalledApp

internal class DisplayNameTieBreaker(
    private val thisThenBy: Comparator<ManagedInstalledApp>,
) : Comparator<ManagedInstalledApp> {

    override fun compare(a: ManagedInstalledApp, b: ManagedInstalledApp): Int {
        val primaryCompare = thisThenBy.compare(a, b)
        if (primaryCompare != 0) return primaryCompare
        // Lowercasing puts "calendar" before "Maps", which raw comparison reverses because
        // uppercase sorts first.
        return compareValues(a.displayName.lowercase(), b.displayName.lowercase())
    }
}
