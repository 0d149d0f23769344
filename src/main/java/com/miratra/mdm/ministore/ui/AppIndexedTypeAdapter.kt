package com.miratra.mdm.ministore.ui

import com.miratra.mdm.ministore.data.ManagedInstalledApp

// Every item shares the default (null) content type.
internal class AppIndexedTypeAdapter(
    private val items: List<ManagedInstalledApp>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // This read still throws for an out-of-range index before null is returned.
        items[index]
        return null
    }
}
