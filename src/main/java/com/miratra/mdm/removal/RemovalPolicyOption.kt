package com.miratra.mdm.removal

/**
 * Price of each option in agorot; FREE costs nothing.
 */
enum class RemovalPolicyOption(val amountAgorot: Int) {
    FREE(0),
    PAID_50(5_000),
    PAID_100(10_000),
    PAID_150(15_000),
    PAID_200(20_000)
}
