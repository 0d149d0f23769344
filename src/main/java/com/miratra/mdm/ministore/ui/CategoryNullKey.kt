/*
 * Returns null for any argument, ignoring the item it receives.
 */
package com.miratra.mdm.ministore.ui

internal object CategoryNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
