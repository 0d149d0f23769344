/*
 * The removal policy is either configured, still awaiting a legacy selection, or unavailable.
 */
package com.miratra.mdm.removal

sealed class RemovalPolicyConfiguration {
    data class Configured(val policy: RemovalPolicy) : RemovalPolicyConfiguration()
    object NeedsLegacySelection : RemovalPolicyConfiguration()
    object Unavailable : RemovalPolicyConfiguration()
}
