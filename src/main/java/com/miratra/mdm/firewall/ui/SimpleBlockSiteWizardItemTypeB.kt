package com.miratra.mdm.firewall.ui

internal class SimpleBlockSiteWizardItemTypeB(
    private val items: List<FirewallAppItem>,
) : (Int) -> Any? {
    // Items have no content type; the item is still read at the index.
    override fun invoke(index: Int): Any? {
        // An index outside items throws here even though the value is discarded.
        items[index]
        return null
    }
}
