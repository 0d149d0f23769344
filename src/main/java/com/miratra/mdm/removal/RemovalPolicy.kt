/*
 * A removal option with its price in agorot, defaulting to ILS.
 */
package com.miratra.mdm.removal

data class RemovalPolicy(
    val schemaVersion: Int = 1,
    val option: RemovalPolicyOption,
    val amountAgorot: Int,
    val installationId: String?,
    val currency: String = "ILS"
)
