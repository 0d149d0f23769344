/*
 * Orders app items alphabetically by label, ignoring case by lowercasing both names.
 */
package com.miratra.mdm.firewall.ui

internal class FirewallAppNameComparator : Comparator<FirewallAppItem> {
    override fun compare(a: FirewallAppItem, b: FirewallAppItem): Int =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
