/*
 * The three states a removal payment can be in.
 */
package com.miratra.mdm.removal

enum class RemovalPaymentStatus {
    PENDING,
    PAID,
    FAILED
}
