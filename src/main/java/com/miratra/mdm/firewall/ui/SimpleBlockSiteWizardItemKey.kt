/*
 * Builds a lazy-list key for an index by passing the index and items[index] to key.
 */
package com.miratra.mdm.firewall.ui

internal class SimpleBlockSiteWizardItemKey(
    private val key: (Int, FirewallAppItem) -> Any,
    private val items: List<FirewallAppItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
