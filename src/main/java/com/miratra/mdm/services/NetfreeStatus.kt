package com.miratra.mdm.services

/**
 * Data class equality compares both fields, and approvedNetworkType may be null.
 */
data class NetfreeStatus(
    val isBlocked: Boolean,
    val approvedNetworkType: String?
)
