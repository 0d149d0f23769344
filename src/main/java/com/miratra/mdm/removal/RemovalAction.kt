/*
 * Names the two removal choices, each paired with its lowercase apiValue string.
 */
package com.miratra.mdm.removal

enum class RemovalAction(val apiValue: String) {
    REMOVE("remove"),
    TRANSFER("transfer")
}
