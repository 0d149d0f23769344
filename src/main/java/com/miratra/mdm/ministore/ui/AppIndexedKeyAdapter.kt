/*
 * Passes a list index and the app at that index to the supplied key function, returning its key.
 */
package com.miratra.mdm.ministore.ui

import com.miratra.mdm.ministore.data.ManagedInstalledApp

internal class AppIndexedKeyAdapter(
    private val key: (Int, ManagedInstalledApp) -> Any,
    private val items: List<ManagedInstalledApp>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
