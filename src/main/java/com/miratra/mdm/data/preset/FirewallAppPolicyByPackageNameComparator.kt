/*
 * Sorts firewall app policies by package name in natural string order.
 */
package com.miratra.mdm.data.preset

import com.miratra.mdm.firewall.data.FirewallAppPolicyEntity

import kotlin.comparisons.compareValues

private class FirewallAppPolicyByPackageNameComparator : Comparator<FirewallAppPolicyEntity> {
    /**
     * Null names, if allowed, sort first.
     */
    override fun compare(a: FirewallAppPolicyEntity, b: FirewallAppPolicyEntity): Int =
        compareValues(a.packageName, b.packageName)
}
